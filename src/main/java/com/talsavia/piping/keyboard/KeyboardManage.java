/*
 * Builds an on-screen keyboard from plain TextViews inside a vertical LinearLayout added to the
 * given container. build lays out the letter or symbol rows plus a bottom row of mode, history,
 * space, connect and Enter keys. It runs again after each change of style, font, key images, bound
 * field or page. onKey turns a tap into typing on the bound EditText, a page switch, or a call to
 * the ActionKeyListener, while hide, enable and isShowing only touch visibility.
 */
package com.talsavia.piping.keyboard;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.inputmethodservice.Keyboard;
import android.text.Editable;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.HapticFeedbackConstants;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ss.aris.R;
import com.talsavia.piping.keyboard.theme.KeyStyle;
import com.talsavia.piping.keyboard.theme.ShadowLayer;

/**
 * The in-app keyboard, built as rows of keys into a container under the input line. Letter,
 * number and symbol keys type into the field it is shown for, and the delete key takes the last
 * character back; the action keys (Enter, "->", history up and down) go to the ActionKeyListener.
 */
public class KeyboardManage {

    /**
     * This code is positive, so onKey must test it before anything else; otherwise it would be
     * appended to the field as a character.
     */
    public static final int KEYCODE_MODE_CHANGE = 123123;
    /**
     * Negative codes other than delete go to the ActionKeyListener, along with
     * Keyboard.KEYCODE_DONE from Enter.
     */
    public static final int KEYCODE_CONNECT = -6;
    public static final int KEYCODE_HISTORY_UP = -8;
    public static final int KEYCODE_HISTORY_DOWN = -9;
    public static final int MODE_LETTERS = 0;
    public static final int MODE_SYMBOLS = 1;

    /**
     * Each string is one row with one key per character; the char value is also the key code that
     * onKey appends.
     */
    private static final String[] LETTER_ROWS = {"qwertyuiop", "asdfghjkl", "zxcvbnm"};
    private static final String[] SYMBOL_ROWS = {"1234567890", "@#$%&-+()/", ".,:;'\"?!_"};

    private final Context context;
    private final LinearLayout keyboardView;
    private ActionKeyListener actionKeyListener;
    private KeyStyle keyStyle;
    private Typeface typeface;
    /**
     * Keyed by key code, so a letter's image sits under its char value, e.g. 'a' at 97 and space
     * at 32.
     */
    private SparseArray<Drawable> keyDrawables;
    private int vibration;
    /**
     * Null until show is called; while null, character and delete keys do nothing, but action and
     * mode keys still work.
     */
    private EditText target;
    /**
     * Only IME_ACTION_GO changes the Enter label; any other value, including the starting 0, shows
     * the plain enter label.
     */
    private int imeAction;
    private int mode = MODE_LETTERS;

    /**
     * @param keyStyle the style to start with, or null for the default one
     */
    public KeyboardManage(Context context, LinearLayout container, KeyStyle keyStyle) {
        this.context = context;
        Resources res = context.getResources();
        // A null style falls back to one built from the keyboard colour resources.
        this.keyStyle = keyStyle != null ? keyStyle : new KeyStyle(res.getColor(R.color.keyboard_key_background),
                res.getColor(R.color.keyboard_key_text), res.getColor(R.color.keyboard_key_pressed), null, 0, 0);
        keyboardView = new LinearLayout(context);
        keyboardView.setOrientation(LinearLayout.VERTICAL);
        keyboardView.setBackgroundColor(res.getColor(R.color.keyboard_background));
        // Starts hidden; only show with visible true, or enable, makes it appear.
        keyboardView.setVisibility(View.GONE);
        container.addView(keyboardView, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // Built once here with no field bound and the Enter label for the default action.
        build();
    }

    public KeyboardManage setActionKeyListener(ActionKeyListener listener) {
        this.actionKeyListener = listener;
        return this;
    }

    /**
     * A null style (e.g. a theme without one) keeps the current style.
     */
    public void setKeyStyle(KeyStyle keyStyle) {
        if (keyStyle != null) {
            this.keyStyle = keyStyle;
            // Rebuilding recreates every key view, so the new colours also reach keys already
            // shown.
            build();
        }
    }

    public void setTypeface(Typeface typeface) {
        this.typeface = typeface;
        // A null font also rebuilds, and each key then gets the TextView default font.
        build();
    }

    public void setBackground(Drawable background) {
        keyboardView.setBackground(background);
    }

    /**
     * Images for the keys, by key code (characters by their char value).
     */
    public void setKeyDrawables(SparseArray<Drawable> keyDrawables) {
        this.keyDrawables = keyDrawables;
        build();
    }

    /**
     * 0 turns the key-press vibration off; any other level turns it on.
     */
    public void setVibration(int vibration) {
        // Read at tap time, so no rebuild is needed.
        this.vibration = vibration;
    }

    /**
     * Binds the keyboard to a field and opens it on the given page.
     *
     * @param imeAction the EditorInfo action the Enter key is labelled for
     * @param mode      MODE_LETTERS or MODE_SYMBOLS
     * @param visible   whether to show the keyboard now or only bind it
     */
    public void show(EditText target, int imeAction, int mode, boolean visible) {
        this.target = target;
        this.imeAction = imeAction;
        this.mode = mode;
        // Rebuilding makes the Enter label and page match the new field. With visible false, the
        // keyboard keeps its current visibility rather than hiding.
        build();
        if (visible) {
            keyboardView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shows the keyboard again after hide(), if it has been bound to a field.
     */
    public void enable() {
        // With no bound field there is nothing to type into, so the keyboard stays hidden.
        if (target != null) {
            keyboardView.setVisibility(View.VISIBLE);
        }
    }

    public void hide() {
        keyboardView.setVisibility(View.GONE);
    }

    public boolean isShowing() {
        return keyboardView.getVisibility() == View.VISIBLE;
    }

    private void build() {
        // Old keys are dropped first, so rebuilding never stacks rows.
        keyboardView.removeAllViews();
        String[] rows = mode == MODE_SYMBOLS ? SYMBOL_ROWS : LETTER_ROWS;
        for (int i = 0; i < rows.length; i++) {
            LinearLayout row = addRow();
            for (char c : rows[i].toCharArray()) {
                addKey(row, String.valueOf(c), c, 1);
            }
            // Delete ends the last character row with weight 1.5. In letters mode that row weighs
            // 7 + 1.5 = 8.5 against 10 for the top row, so its keys come out wider.
            if (i == rows.length - 1) {
                addKey(row, context.getString(R.string.keyboard_delete), Keyboard.KEYCODE_DELETE, 1.5f);
            }
        }
        LinearLayout row = addRow();
        // The label names the page the key switches to, not the current one.
        addKey(row, context.getString(mode == MODE_SYMBOLS ? R.string.keyboard_mode_letters
                : R.string.keyboard_mode_symbols), KEYCODE_MODE_CHANGE, 1.5f);
        addKey(row, context.getString(R.string.keyboard_history_up), KEYCODE_HISTORY_UP, 1);
        addKey(row, context.getString(R.string.keyboard_history_down), KEYCODE_HISTORY_DOWN, 1);
        // Space has an empty label and weight 3, so the bottom row weighs 1.5 + 1 + 1 + 3 + 1 +
        // 1.5 = 9.
        addKey(row, "", ' ', 3);
        addKey(row, context.getString(R.string.keyboard_connect), KEYCODE_CONNECT, 1);
        addKey(row, context.getString(imeAction == EditorInfo.IME_ACTION_GO ? R.string.keyboard_go
                : R.string.keyboard_enter), Keyboard.KEYCODE_DONE, 1.5f);
    }

    private LinearLayout addRow() {
        LinearLayout row = new LinearLayout(context);
        row.setOrientation(LinearLayout.HORIZONTAL);
        keyboardView.addView(row, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return row;
    }

    private void addKey(LinearLayout row, String label, final int code, float weight) {
        Resources res = context.getResources();
        TextView key = new TextView(context);
        key.setText(label);
        key.setGravity(Gravity.CENTER);
        key.setTextSize(TypedValue.COMPLEX_UNIT_PX, res.getDimension(R.dimen.keyboard_key_text_size));
        key.setTextColor(keyStyle.getTextColor());
        key.setTypeface(typeface);
        ShadowLayer shadow = keyStyle.getShadowLayer();
        if (shadow != null) {
            key.setShadowLayer(shadow.getRadius(), shadow.getDx(), shadow.getDy(), shadow.getColor());
        }

        // A key without an image keeps the plain key background colour.
        Drawable image = keyDrawables == null ? null : keyDrawables.get(code);
        if (image != null && image.getConstantState() != null) {
            // Each build gets a fresh Drawable from the image's shared state rather than
            // reattaching the instance an earlier key view used.
            image = image.getConstantState().newDrawable(res);
        }
        StateListDrawable background = new StateListDrawable();
        // The pressed entry comes first because a StateListDrawable uses the first matching entry,
        // and the empty state set matches every state.
        background.addState(new int[]{android.R.attr.state_pressed}, new ColorDrawable(keyStyle.getPressedColor()));
        background.addState(new int[0], image != null ? image : new ColorDrawable(keyStyle.getKeyBackground()));
        key.setBackground(background);

        key.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onKey(v, code);
            }
        });

        // Width 0 with a weight splits the row by weight; ten letter keys of weight 1 get a tenth
        // each, less margins.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0,
                res.getDimensionPixelSize(R.dimen.keyboard_key_height), weight);
        int margin = res.getDimensionPixelSize(R.dimen.keyboard_key_margin);
        float density = res.getDisplayMetrics().density;
        // Style padding is in dp and converted to pixels. With a margin of 4 px, padding 2 and
        // density 2.0, the key gets 4 + 4 = 8 px on each side.
        int horizontalMargin = margin + (int) (keyStyle.getPaddingH() * density);
        int verticalMargin = margin + (int) (keyStyle.getPaddingV() * density);
        params.setMargins(horizontalMargin, verticalMargin, horizontalMargin, verticalMargin);
        row.addView(key, params);
    }

    private void onKey(View key, int code) {
        if (vibration != 0) {
            key.performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP);
        }
        if (code == KEYCODE_MODE_CHANGE) {
            // Flips the page and rebuilds, leaving the field untouched.
            mode = mode == MODE_SYMBOLS ? MODE_LETTERS : MODE_SYMBOLS;
            build();
        } else if (code < 0 && code != Keyboard.KEYCODE_DELETE) {
            if (actionKeyListener != null) {
                actionKeyListener.onActionKey(code);
            }
        } else if (target != null) {
            Editable text = target.getText();
            // Removes one char from the end, whatever the cursor position; an empty field is left
            // as is.
            if (code == Keyboard.KEYCODE_DELETE) {
                if (text.length() > 0) {
                    text.delete(text.length() - 1, text.length());
                }
            } else {
                // Codes reaching here are char values from the rows or the space key, appended at
                // the end of the text.
                text.append((char) code);
            }
        }
    }

    public interface ActionKeyListener {
        void onActionKey(int code);
    }
}
