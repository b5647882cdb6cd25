package com.ss.aris.open.console.text;

/**
 * How a line is typed out: pauses in milliseconds before it, at each new line and after it, the
 * pause between characters, and whether it is appended to the line before.
 */
public class TypingOption {

    public long delayOnStart = 0;
    public long delayOnNewLine = 100;
    public long delayOnFinish = 0;
    public long speed = 10;
    public boolean appendString = false;

    /**
     * The other fields keep their defaults: 100 ms at each new line, 10 ms per character, no
     * appending.
     */
    public static TypingOption ofDelayOnStart(int delay) {
        TypingOption option = new TypingOption();
        option.delayOnStart = delay;
        return option;
    }
}
