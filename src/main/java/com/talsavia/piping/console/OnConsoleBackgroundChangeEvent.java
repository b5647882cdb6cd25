package com.talsavia.piping.console;

/**
 * Event that carries a console style (0 none, 1 corner, 2 boundary, 3 dim), exposed read-only.
 */
public final class OnConsoleBackgroundChangeEvent {
    private int consoleStyle;

    public OnConsoleBackgroundChangeEvent(int consoleStyle) {
        this.consoleStyle = consoleStyle;
    }

    public final int getConsoleStyle() {
        return this.consoleStyle;
    }

}
