package com.ss.aris.open.console.impl;

import com.ss.aris.open.console.InputCallback;

/**
 * A console that tells listeners of each typed character.
 */
public interface AdvanceConsole {
    void addInputCallback(InputCallback callback);

    /**
     * Stops a callback added with addInputCallback.
     */
    void removeInputCallback(InputCallback callback);
}
