/*
 * Passed to Console.runScript, whose script runs as if Enter was pressed.
 */
package com.ss.aris.open.console;

public interface OnEnterListener {
    void onEnter();
}
