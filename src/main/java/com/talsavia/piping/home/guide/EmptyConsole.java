/*
 * A Console whose every method does nothing. Output and input calls are dropped, permission and
 * result requests never call their callbacks, and the wait-for-input methods never deliver input.
 * getLastInput answers an empty string for any depth.
 */
package com.talsavia.piping.home.guide;

import android.content.Intent;

import com.ss.aris.open.console.CharacterInputCallback;
import com.ss.aris.open.console.Console;
import com.ss.aris.open.console.OnEnterListener;
import com.ss.aris.open.console.SingleLineInputCallback;
import com.ss.aris.open.console.impl.PermissionCallback;
import com.ss.aris.open.console.impl.ResultCallback;
import com.ss.aris.open.console.text.OnTextClickListener;
import com.ss.aris.open.console.text.OnTypingFinishCallback;
import com.ss.aris.open.console.text.TypingOption;
import com.ss.aris.open.pipes.BasePipe;
import com.ss.aris.open.pipes.entity.Pipe;

public final class EmptyConsole implements Console {

    @Override
    public void display(String text, Pipe pipe) {
    }

    @Override
    public void display(String text) {
    }

    @Override
    public void input(String text) {
    }

    @Override
    public BasePipe.OutputCallback getOutputCallback() {
        // Hands out the shared static DiscardingOutputCallback.instance, so every caller gets the
        // same object rather than a new one per call.
        return DiscardingOutputCallback.instance;
    }

    @Override
    public void blockInput() {

    }

    @Override
    public void releaseInput() {

    }

    @Override
    public String getLastInput(int depth) {
        // Returns an empty string rather than null, for every depth including zero or negative
        // values.
        return "";
    }

    @Override
    public void requestPermission(String[] permissions, PermissionCallback permissionCallback) {

    }

    @Override
    public void requestResult(Intent intent, ResultCallback resultCallback) {

    }

    @Override
    public void input(String text, OnTypingFinishCallback onTypingFinish, TypingOption typingOption, OnTextClickListener onTextClickListener) {

    }

    /**
     * The callback is never invoked, so a caller that continues only inside it never continues;
     * the same holds for the other wait methods.
     */
    @Override
    public void waitForSingleLineInput(SingleLineInputCallback callback, boolean multipleLine) {

    }

    @Override
    public void waitForPasswordInput(SingleLineInputCallback callback, boolean needConfirm) {

    }

    @Override
    public void waitForCharacterInput(CharacterInputCallback callback) {

    }

    @Override
    public void runScript(String script, OnEnterListener onEnterListener) {

    }

    @Override
    public void setIndicator(String indicator) {

    }

    @Override
    public void showInputMethod() {

    }

    @Override
    public void intercept() {

    }


    @Override
    public void shareIntentByScript(String pri) {

    }
}
