/*
 * Fills in the parts its keyboard-style launcher base asks for: the I/O helper for the configured
 * input method, a ZView display, a NoDrawerMenu desk menu and one lazily made widget provider.
 * onContentViewSet binds the console line's views, which the getters here then return. Back goes
 * first to onBackKeyPressed, and notifyByName reloads the base pipe behind a named pipe. Many
 * hooks are left empty for subclasses to fill.
 */
package com.ss.berris;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.ss.aris.R;
import com.ss.aris.open.pipes.entity.Pipe;
import com.ss.berris.impl.keyboard.KeyboardStyleLauncher;
import com.talsavia.piping.ariswidget.WidgetProvider;
import com.talsavia.piping.home.z.NoDrawerMenu;
import com.talsavia.piping.home.z.ZView;

import indi.shinado.piping.addons.folder.AbsDeskMenu;
import indi.shinado.piping.console.IOHelper;
import indi.shinado.piping.console.KeyboardIOHelper;
import indi.shinado.piping.console.base.IDisplayView;
import indi.shinado.piping.widgets.BaseWidgetsProvider;

/**
 * The terminal launchers' base on this version's DefaultLauncher: the console's views, the parts
 * DefaultLauncher asks for, and the hooks the terminal launchers fill in. The layout holds the
 * views of the console line (indicator, inputDisplay, input, selections, inputArea).
 */
public abstract class BaseAliasLauncher extends KeyboardStyleLauncher {
    /**
     * These stay null until onContentViewSet binds them, so getInputDisplayView and
     * getDisplayTextView return null before that.
     */
    protected TextView inputDisplay, indicatorTv, inputDisplayHint;
    protected EditText inputField;
    private BaseWidgetsProvider widgetsProvider;

    /**
     * @param type the configured input method
     */
    protected abstract IOHelper provideIOHelper(int type);

    @Override
    protected void onContentViewSet() {
        super.onContentViewSet();
        inputDisplay = findViewById(R.id.inputDisplay);
        indicatorTv = findViewById(R.id.indicator);
        inputField = findViewById(R.id.input);
    }

    @Override
    protected void onIntentApps() {
    }

    @Override
    protected IOHelper createIOHelper() {
        // The subclass picks the helper from the input method stored in the config.
        return provideIOHelper(config.getInputMethod());
    }

    @Override
    protected IDisplayView createDisplayView() {
        return new ZView();
    }

    @Override
    protected AbsDeskMenu createDeskMenu(boolean isFolderEnabled, boolean isDrawerEnabled) {
        // Both flags are ignored; the menu is the same whatever they are.
        return new NoDrawerMenu(this, getPipeManager());
    }

    @Override
    protected BaseWidgetsProvider getWidgetsProvider() {
        // Made on the first call and reused for the life of the launcher.
        if (widgetsProvider == null) {
            widgetsProvider = new WidgetProvider(this);
        }
        return widgetsProvider;
    }

    @Override
    protected ViewGroup getSelectionsContainer() {
        return findViewById(R.id.selections);
    }

    @Override
    protected TextView getInputDisplayView() {
        return inputDisplay;
    }

    /**
     * The default pipes join the folder with the default aliases.
     */
    @Override
    protected void addDefaultAliases() {
        super.addDefaultAliases();
        // Runs after the base class has added its default aliases.
        addDefaultPipes();
    }

    protected void addDefaultPipes() {
    }

    public void setTextSize(int size) {
        displayView.setTextSize(size);
    }

    /**
     * @return whether Back was used up here
     */
    protected boolean onBackKeyPressed() {
        // Returning true keeps Back from reaching the activity's own handling.
        return false;
    }

    @Override
    public void onBackPressed() {
        if (!onBackKeyPressed()) {
            super.onBackPressed();
        }
    }

    /**
     * @return whether the built-in keyboard was showing
     */
    protected boolean hideInputMethod(boolean animate) {
        // Visibility is read before hiding, and only the built-in keyboard helper can report it.
        // With any other helper this returns false, though hideKeyboard is still called.
        boolean showing = ioHelper instanceof KeyboardIOHelper && ((KeyboardIOHelper) ioHelper).isKeyboardVisible();
        ioHelper.hideKeyboard();
        return showing;
    }

    @Override
    public void showInputMethod() {
        ioHelper.showKeyboard();
    }

    public void startTicking() {
    }

    public void stopTicking() {
    }

    @Override
    public void onSelected(Pipe pipe) {
    }

    @Override
    public TextView getDisplayTextView() {
        return inputDisplay;
    }

    @Override
    public int getInputType() {
        // Needs inputField, which onContentViewSet binds.
        return inputField.getInputType();
    }

    @Override
    public void display(View view) {
    }

    @Override
    public void replaceCurrentView(View view) {
    }

    @Override
    public void reshowTerminal() {
    }

    @Override
    public void notifyByName(String name) {
        // The pipe manager looks the name or id up, and a pipe without a base pipe is skipped. For
        // a SearchablePipe, refresh clears its items and loads them again.
        Pipe pipe = getPipeManager().getPipeByNameOrId(name);
        if (pipe != null && pipe.getBasePipe() != null) {
            pipe.getBasePipe().refresh();
        }
    }
}
