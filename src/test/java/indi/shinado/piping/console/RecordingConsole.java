/*
 * Test double of DeviceConsole shared by the console tests. It keeps the collection from the
 * latest displayResult call and appends every pipe passed to onEnter before starting it. Every
 * other console call does nothing or returns a fixed value: null typeface and text view, an empty
 * last input and input type 0. Output sent through its output callback is dropped. Tests read
 * results and entered directly, since both fields are package-private.
 */
package indi.shinado.piping.console;

import android.content.Intent;
import android.graphics.Typeface;
import android.view.View;
import android.widget.TextView;

import com.ss.aris.open.console.CharacterInputCallback;
import com.ss.aris.open.console.OnEnterListener;
import com.ss.aris.open.console.SingleLineInputCallback;
import com.ss.aris.open.console.impl.DeviceConsole;
import com.ss.aris.open.console.impl.PermissionCallback;
import com.ss.aris.open.console.impl.ResultCallback;
import com.ss.aris.open.console.text.OnTextClickListener;
import com.ss.aris.open.console.text.OnTypingFinishCallback;
import com.ss.aris.open.console.text.TypingOption;
import com.ss.aris.open.pipes.BasePipe;
import com.ss.aris.open.pipes.entity.Instruction;
import com.ss.aris.open.pipes.entity.Pipe;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Records what the console is shown and runs what Enter chooses, as the launcher does.
 */
class RecordingConsole implements DeviceConsole {
    /**
     * Replaced, not merged, on each displayResult call, so it always holds the latest search only;
     * empty until the first search.
     */
    Collection<Pipe> results = new ArrayList<>();
    /**
     * Appended on every onEnter call, including null, so tests index entries by call order.
     */
    List<Pipe> entered = new ArrayList<>();
    /**
     * Text sent through getOutputCallback is discarded; tests check output through other
     * callbacks.
     */
    final BasePipe.OutputCallback output = new BasePipe.OutputCallback() {
        @Override
        public void onOutput(String text) {
        }
    };

    @Override public void displayResult(Collection<Pipe> pipes, Instruction input, int selected) { results = pipes; }
    /**
     * A null pipe is recorded but not executed, so an Enter with no match still shows up as an
     * entry.
     */
    @Override public void onEnter(Pipe pipe) { entered.add(pipe); if (pipe != null) pipe.startExecution(); }
    @Override public void onSelected(Pipe pipe) { }
    @Override public Typeface getTypeface() { return null; }
    @Override public TextView getDisplayTextView() { return null; }
    @Override public void display(String text, Pipe pipe) { }
    @Override public void display(String text) { }
    @Override public void input(String text) { }
    @Override public void input(String text, OnTypingFinishCallback f, TypingOption o, OnTextClickListener l) { }
    @Override public BasePipe.OutputCallback getOutputCallback() { return output; }
    @Override public void blockInput() { }
    @Override public void releaseInput() { }
    @Override public String getLastInput(int depth) { return ""; }
    @Override public void requestPermission(String[] permissions, PermissionCallback callback) { }
    @Override public void requestResult(Intent intent, ResultCallback callback) { }
    @Override public void waitForSingleLineInput(SingleLineInputCallback callback, boolean multipleLine) { }
    @Override public void waitForPasswordInput(SingleLineInputCallback callback, boolean needConfirm) { }
    @Override public void waitForCharacterInput(CharacterInputCallback callback) { }
    @Override public void runScript(String script, OnEnterListener listener) { }
    @Override public void setIndicator(String indicator) { }
    @Override public void showInputMethod() { }
    @Override public void intercept() { }
    @Override public void shareIntentByScript(String pri) { }
    @Override public int getInputType() { return 0; }
    @Override public void setInputType(int types) { }
    @Override public void clear() { }
    @Override public void display(View view) { }
    @Override public void replaceCurrentView(View view) { }
    @Override public void reshowTerminal() { }
    @Override public void notify(Pipe pipe) { }
    @Override public void notifyByName(String name) { }
}
