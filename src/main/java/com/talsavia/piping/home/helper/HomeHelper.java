/*
 * Runs the launcher's home-screen edit mode. The constructor loads a font asset, looks up the
 * touch area, popup menu, display area and padding/margin editor under the background view, and
 * wires the eight nudge buttons. setupLongClick must be called so that a long press on the touch
 * view opens the editor, unless the launcher is locked. showEditor reveals the editor and popup,
 * tints the display area and wires the menu, and hideEditor reverses that. Each nudge click
 * changes console padding or margin by one, saves it to InternalConfigs and applies it to the
 * launcher.
 */
package com.talsavia.piping.home.helper;

import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.v7.app.AlertDialog;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.TextView;

import com.talsavia.piping.ariswidget.ArisWidgetPicker;
import com.talsavia.piping.console.ConsolePicker;
import com.talsavia.piping.home.ArisLauncher;
import com.ss.aris.R;
import com.ss.aris.open.pipes.pri.PRI;

import indi.shinado.piping.abstraction.TerminalHelper;
import indi.shinado.piping.settings.InternalConfigs;

public class HomeHelper {

    /**
     * True between showEditor and hideEditor; hideEditor reads it to tell callers whether anything
     * was closed.
     */
    private boolean editing = false;

    private ArisLauncher launcher;
    private InternalConfigs configs;
    private Typeface typeface;

    private View touchView = null;
    private View popup = null;
    private View editableView = null;
    private View displayArea = null;

    /**
     * Chooses what the nudge buttons change: padding when true, margin when false. The type label
     * toggles it.
     */
    private boolean paddingMode = true;

    public HomeHelper(ArisLauncher launcher){
        this.launcher = launcher;
        this.configs = new InternalConfigs(launcher);

        // Loaded once here and applied to every menu button by styleButton.
        typeface = Typeface.createFromAsset(launcher.getAssets(), "future.ttf");

        // All four views are looked up under the background view, so the layout must nest them
        // there; setupEditable below needs editableView present.
        View view = launcher.findViewById(R.id.background);

        touchView = view.findViewById(R.id.touchView);
        popup = view.findViewById(R.id.popup);
        displayArea = view.findViewById(R.id.displayArea);
        editableView = view.findViewById(R.id.consoleEditable);

        setupEditable();
    }

    /**
     * showEditor calls this on every opening, so each time a new listener is built and set on the
     * five buttons, replacing the previous one.
     */
    private void setupMenu(View view){
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()){
                    case R.id.wallpaper:
                        new AlertDialog.Builder(launcher)
                                .setSingleChoiceItems(R.array.selections_wallpaper, 0, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        switch (which) {
                                            case 0:
                                                launcher.selectBackgroundColor(null);
                                                break;
                                            case 1:
                                                launcher.selectWallpaper();
                                                break;
                                            case 2:
                                                launcher.selectLiveWallpaper();
                                                break;
                                        }

                                        dialog.dismiss();
                                    }
                                })
                                .show();
                        break;
                    case R.id.appWidget:
                        new ArisWidgetPicker().init(launcher);
                        break;

                    case R.id.textConfig:
                        launcher.display(new PRI("com.ss.aris.config.display", "").toString());
                        break;

                    case R.id.console:
                        new ConsolePicker().init(launcher);
                        break;
                    case R.id.config:
                        TerminalHelper.launch(launcher, 1, 0);
                        break;
                }

                // Runs right after the chosen action starts, so while the dialog or a picker is
                // still open the editor is already closed.
                hideEditor();
            }
        };

        styleButton(view.findViewById(R.id.appWidget), listener);
        styleButton(view.findViewById(R.id.textConfig), listener);
        styleButton(view.findViewById(R.id.wallpaper), listener);
        styleButton(view.findViewById(R.id.console), listener);
        styleButton(view.findViewById(R.id.config), listener);
    }

    private void styleButton(TextView textView, View.OnClickListener listener){
        textView.setTypeface(typeface);
        textView.setOnClickListener(listener);
    }

    /**
     * Two tables keyed by button id drive one shared listener. sides gives the edge index passed
     * to configs and launcher: the up ids share 2, down 3, left 0 and right 1. steps gives -1 or
     * +1.
     */
    private void setupEditable(){
        final SparseIntArray sides = new SparseIntArray();
        sides.put(R.id.editable_up_up, 2);
        sides.put(R.id.editable_up_down, 2);

        sides.put(R.id.editable_down_up, 3);
        sides.put(R.id.editable_down_down, 3);

        sides.put(R.id.editable_left_left, 0);
        sides.put(R.id.editable_left_right, 0);

        sides.put(R.id.editable_right_left, 1);
        sides.put(R.id.editable_right_right, 1);

        final SparseIntArray steps = new SparseIntArray();
        steps.put(R.id.editable_up_up, -1);
        steps.put(R.id.editable_down_down, -1);
        steps.put(R.id.editable_left_left, -1);
        steps.put(R.id.editable_right_right, -1);

        steps.put(R.id.editable_up_down, 1);
        steps.put(R.id.editable_down_up, 1);
        steps.put(R.id.editable_left_right, 1);
        steps.put(R.id.editable_right_left, 1);

        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // SparseIntArray returns 0 for an absent key, so an unlisted id would mean side 0
                // and step 0.
                int side = sides.get(v.getId());
                int step = steps.get(v.getId());

                // Example: in padding mode with a stored top padding of 10, a click on
                // editable_up_up reads side 2 and step -1, then saves 9 and applies 9 to the
                // launcher. The value is saved before it is applied.
                if(paddingMode){
                    int current = configs.getConsolePadding(side);
                    current += step;
                    configs.setConsolePadding(current, side);
                    launcher.setPadding(current, side);
                }else{
                    int margin = configs.getConsoleMargin(side);
                    margin += step;
                    configs.setConsoleMargin(margin, side);
                    launcher.setMargin(margin, side);
                }
            }
        };

        editableView.findViewById(R.id.editable_up_up).setOnClickListener(listener);
        editableView.findViewById(R.id.editable_up_down).setOnClickListener(listener);
        editableView.findViewById(R.id.editable_down_up).setOnClickListener(listener);
        editableView.findViewById(R.id.editable_down_down).setOnClickListener(listener);
        editableView.findViewById(R.id.editable_left_left).setOnClickListener(listener);
        editableView.findViewById(R.id.editable_left_right).setOnClickListener(listener);
        editableView.findViewById(R.id.editable_right_right).setOnClickListener(listener);
        editableView.findViewById(R.id.editable_right_left).setOnClickListener(listener);

        final TextView typeView = editableView.findViewById(R.id.editable_setting_type);
        typeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the mode and the label change here; stored padding and margin values are
                // untouched.
                paddingMode = !paddingMode;
                typeView.setText(paddingMode ? R.string.padding : R.string.margin);
            }
        });
    }

    public void setupLongClick(){
        touchView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (!launcher.isLocked())
                    showEditor();

                // Returns true even when the launcher is locked, so the long press is consumed
                // either way.
                return true;
            }
        });
    }

    public void showEditor(){
        editing = true;

        editableView.setVisibility(View.VISIBLE);
        // A faint white tint (alpha 0x23) marks the display area while editing; hideEditor resets
        // it to transparent.
        displayArea.setBackgroundColor(Color.parseColor("#23FFFFFF"));

        setupMenu(popup);

        popup.setVisibility(View.VISIBLE);

        // A click on the editor's own background closes it. The nudge buttons inside have their
        // own listeners, so clicking them does not reach this.
        editableView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideEditor();
            }
        });
    }

    /**
     * Returns whether an editor was open, so a caller can treat an event as consumed only when
     * something actually closed; when nothing is open, it changes nothing.
     */
    public boolean hideEditor(){
        boolean consumed = editing;

        if(editing){
            editing = false;

            editableView.setVisibility(View.GONE);
            popup.setVisibility(View.GONE);
            displayArea.setBackgroundColor(Color.TRANSPARENT);
        }

        return consumed;
    }
}
