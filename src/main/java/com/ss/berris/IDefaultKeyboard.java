package com.ss.berris;

/**
 * Default look of a launcher's built-in keyboard.
 */
public interface IDefaultKeyboard {

    int getDefaultKeyboardButtonColor();

    int getDefaultKeyboardBackground();

    int getDefaultKeyboardTextColor();

    /**
     * The style is an id, not a colour like the three above.
     */
    int getDefaultKeyboardStyle();
}
