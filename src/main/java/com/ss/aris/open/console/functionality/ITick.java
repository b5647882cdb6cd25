package com.ss.aris.open.console.functionality;

/**
 * A console whose cursor ticks.
 */
public interface ITick {
    void startTicking();

    /**
     * Ends the ticking that startTicking began.
     */
    void stopTicking();
}
