package com.talsavia.piping.console;

/**
 * Event that carries a background colour, exposed read-only.
 */
public final class OnConsoleBackgroundChangeEvent {
    private int backgroundColor;

    public OnConsoleBackgroundChangeEvent(int backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public final int getBackgroundColor() {
        return this.backgroundColor;
    }

}
