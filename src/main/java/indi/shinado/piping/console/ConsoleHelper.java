package indi.shinado.piping.console;

import android.content.Context;
import android.util.Log;

import com.ss.aris.open.console.IConsoleHelper;
import com.ss.aris.open.console.InputCallback;
import com.ss.aris.open.console.impl.DeviceConsole;
import com.ss.aris.open.pipes.configs.Configurations;
import com.ss.aris.open.pipes.entity.Instruction;
import com.ss.aris.open.pipes.entity.Pipe;

import indi.shinado.piping.core.AbsPipeManager;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

/**
 * Between the input line and the pipes: each change of the line is searched and its results go
 * to the console; Enter runs the best one and keeps the line in the history.
 */
public class ConsoleHelper implements IConsoleHelper {

    private DeviceConsole console;
    private AbsPipeManager pipeManager;
    private Configurations configurations;

    /**
     * Text given to the console (not typed), which a typed line starting with "->" goes on from.
     */
    private String injected = "";
    private Instruction instruction = new Instruction("");
    /**
     * A TreeSet keeps results in Pipe's order, so first() is the pipe Enter runs. Pipes that
     * compare equal are kept only once.
     */
    private TreeSet<Pipe> results = new TreeSet<>();

    private List<History> histories = new ArrayList<>();
    /**
     * -1 while no history entry is shown; otherwise an index into histories.
     */
    private int historyIndex = -1;
    private OnHistoryListener historyListener;

    private List<InputCallback> inputCallbacks = new ArrayList<>();
    private OnTextInputCallback textInputCallback;

    public ConsoleHelper(Context context, DeviceConsole console, AbsPipeManager pipeManager) {
        this.console = console;
        this.pipeManager = pipeManager;
        this.configurations = new Configurations(context);
    }

    public void onInputChanged(String previous, String current) {
        if (textInputCallback != null) {
            // Nothing is searched; the text goes only to the callback.
            textInputCallback.onTextInput(current);
            return;
        }
        // A line without the connector drops the injected text, so typing starts a fresh search.
        // For example, injected "play song" and typed "->share" search "play song->share".
        if (!current.startsWith(Instruction.CONNECTOR)) {
            injected = "";
        }
        search(injected + current);
    }

    /**
     * Takes a text as the input line, e.g. a script being run.
     */
    public void input(String text, String source) {
        Log.d("ConsoleHelper", source + ": " + text);
        // Kept so that a later typed "->..." goes on from this text.
        injected = text;
        search(text);
    }

    private void search(String text) {
        instruction = new Instruction(text);
        // A blank line searches nothing and shows no results.
        results = text.trim().isEmpty() ? new TreeSet<Pipe>() : pipeManager.search(instruction);
        console.displayResult(results, instruction, 0);
    }

    public void onCharTyped(String character) {
        // Iterates over a copy, so a callback may remove itself while it is being told.
        for (InputCallback callback : new ArrayList<>(inputCallbacks)) {
            callback.onInput(character);
        }
    }

    public void onEnter() {
        if (textInputCallback != null) {
            textInputCallback.onTextInput("\n");
            return;
        }
        // With no results, null is passed to the console.
        execute(results.isEmpty() ? null : results.first());
    }

    /**
     * Runs a pipe as Enter does, the line it was found by going to the history.
     */
    @Override
    public void execute(Pipe pipe) {
        // Nothing is kept for a null pipe, or while history is turned off in the configurations.
        if (pipe != null && configurations.needHistory()) {
            histories.add(new History(instruction.input, pipe));
        }
        // Reset comes after the history entry is stored, since it replaces instruction. It comes
        // before console.onEnter, so text the pipe feeds in starts from a clean line.
        reset();
        console.onEnter(pipe);
    }

    /**
     * Takes a result into the input line as the only one, so that Enter runs it.
     */
    @Override
    public void selectOnLongPress(Pipe pipe) {
        TreeSet<Pipe> selected = new TreeSet<>();
        selected.add(pipe);
        // The pipe's display name stands in as both the line and the instruction.
        show(pipe.getDisplayName(), selected, new Instruction(pipe.getDisplayName()));
        console.onSelected(pipe);
    }

    private void show(String line, TreeSet<Pipe> pipes, Instruction shown) {
        // Shown text was not typed, so it must not be carried into the next search.
        injected = "";
        results = pipes;
        instruction = shown;
        if (historyListener != null) {
            historyListener.onHistorySelected(line);
        }
        console.displayResult(results, instruction, 0);
    }

    public String getLastText() {
        return console.getLastInput(0);
    }

    public void setOnHistoryListener(OnHistoryListener listener) {
        this.historyListener = listener;
    }

    public void showPreviousHistory() {
        if (histories.isEmpty()) {
            return;
        }
        // With nothing selected, this goes to the newest entry; at the oldest it stays there. For
        // example, with 3 entries the index runs 2, 1, 0, 0.
        historyIndex = historyIndex < 0 ? histories.size() - 1 : Math.max(0, historyIndex - 1);
        History history = histories.get(historyIndex);
        show(history.command, history.getPipeSet(), history.toInstruction());
    }

    public void showNextHistory() {
        // Does nothing unless a history entry is shown.
        if (historyIndex < 0) {
            return;
        }
        if (++historyIndex >= histories.size()) {
            // Past the newest entry the line is emptied, and reset puts historyIndex back to -1.
            clearInput();
        } else {
            History history = histories.get(historyIndex);
            show(history.command, history.getPipeSet(), history.toInstruction());
        }
    }

    public void addInputCallback(InputCallback callback) {
        inputCallbacks.add(callback);
    }

    public void removeInputCallback(InputCallback callback) {
        inputCallbacks.remove(callback);
    }

    /**
     * While set, the input line is handed over as it is, and Enter as "\n"; nothing is searched.
     */
    public void setOnTextInputCallback(OnTextInputCallback callback) {
        this.textInputCallback = callback;
    }

    public void removeTextInputCallback() {
        this.textInputCallback = null;
    }

    /**
     * Empties the input line and the results.
     */
    public void clearInput() {
        reset();
        // Shows the empty state that reset left, so the listener gets "" as the line.
        show("", results, instruction);
    }

    public void onIntercept() {
        removeTextInputCallback();
        reset();
    }

    public void reset() {
        injected = "";
        instruction = new Instruction("");
        results = new TreeSet<>();
        // The history list itself is kept; only the position in it is forgotten.
        historyIndex = -1;
    }

    public interface OnHistoryListener {
        void onHistorySelected(String command);
    }

    public interface OnTextInputCallback {
        void onTextInput(String input);
    }
}
