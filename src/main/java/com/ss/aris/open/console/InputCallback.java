package com.ss.aris.open.console;

/**
 * Told of each character typed into the console.
 */
public interface InputCallback {
    /**
     * Called once per character, with the character as a string.
     */
    void onInput(String character);
}
