package com.ss.aris.open.console.text;

/**
 * What a typed line carries: who is told when typing ends, how it is typed, who hears a tap on it.
 */
public class AutoTypeTag {

    /**
     * The fields are public and hold whatever was passed in, null included.
     */
    public OnTypingFinishCallback callback;
    public TypingOption option;
    public OnTextClickListener listener;

    public AutoTypeTag(OnTypingFinishCallback callback, TypingOption option, OnTextClickListener listener) {
        this.callback = callback;
        this.option = option;
        this.listener = listener;
    }
}
