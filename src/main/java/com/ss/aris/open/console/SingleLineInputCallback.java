/*
 * Receives the text asked for by Console.waitForSingleLineInput or waitForPasswordInput.
 */
package com.ss.aris.open.console;

public interface SingleLineInputCallback {
    void onUserInput(String input);
}
