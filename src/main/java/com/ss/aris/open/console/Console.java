package com.ss.aris.open.console;

import android.content.Intent;

import com.ss.aris.open.console.impl.PermissionCallback;
import com.ss.aris.open.console.impl.ResultCallback;
import com.ss.aris.open.console.text.OnTextClickListener;
import com.ss.aris.open.console.text.OnTypingFinishCallback;
import com.ss.aris.open.console.text.TypingOption;
import com.ss.aris.open.pipes.BasePipe;
import com.ss.aris.open.pipes.entity.Pipe;

/**
 * The console that pipes and widgets write to and read from.
 */
public interface Console {

    /**
     * Shows a line as it is.
     */
    void display(String text, Pipe pipe);

    /**
     * Shows text that belongs to no pipe.
     */
    void display(String text);

    /**
     * Types a line out.
     */
    void input(String text);

    /**
     * The callback is told when typing ends, the option sets pauses and speed, and the listener
     * hears taps on the typed text.
     */
    void input(String text, OnTypingFinishCallback onTypingFinish, TypingOption typingOption, OnTextClickListener onTextClickListener);

    /**
     * Output sent here is typed out on the console.
     */
    BasePipe.OutputCallback getOutputCallback();

    void blockInput();

    /**
     * Undoes blockInput, so the user can type again.
     */
    void releaseInput();

    /**
     * The line shown depth lines before the last one.
     */
    String getLastInput(int depth);

    void requestPermission(String[] permissions, PermissionCallback permissionCallback);

    void requestResult(Intent intent, ResultCallback resultCallback);

    /**
     * The callback gets the line entered; multipleLine lets it span more than one line.
     */
    void waitForSingleLineInput(SingleLineInputCallback callback, boolean multipleLine);

    void waitForPasswordInput(SingleLineInputCallback callback, boolean needConfirm);

    /**
     * The callback gets one character, as a string.
     */
    void waitForCharacterInput(CharacterInputCallback callback);

    /**
     * Types a script into the input line and runs it as if Enter was pressed.
     */
    void runScript(String script, OnEnterListener onEnterListener);

    void setIndicator(String indicator);

    void showInputMethod();

    /**
     * Stops what the console is running.
     */
    void intercept();

    void shareIntentByScript(String pri);
}
