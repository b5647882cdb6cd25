/*
 * Passed to ILock.lock to be told when the console is unlocked.
 */
package com.ss.aris.open.console.functionality;

public interface OnUnlockedListener {
    void onUnlocked();
}
