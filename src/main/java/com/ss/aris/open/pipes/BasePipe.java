package com.ss.aris.open.pipes;

import android.content.Context;

import com.ss.aris.open.console.Console;
import com.ss.aris.open.pipes.entity.Instruction;
import com.ss.aris.open.pipes.entity.Pipe;
import com.ss.aris.open.pipes.search.translator.AbsTranslator;

import indi.shinado.piping.core.AbsPipeManager;

import java.util.TreeSet;

/**
 * A source of pipes (the installed apps, the contacts, one action...) known by its id. It finds
 * its pipes for a typed instruction, runs them, gives their output and takes the output of a
 * previous pipe as input.
 */
public abstract class BasePipe {

    /**
     * Pipes made by this base pipe carry the same id.
     */
    protected int id;
    protected Context context;
    protected Console console;
    private AbsPipeManager pipeManager;

    public BasePipe(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public Console getConsole() {
        return console;
    }

    public void setConsole(Console console) {
        this.console = console;
    }

    public AbsPipeManager getPipeManager() {
        return pipeManager;
    }

    public void setPipeManager(AbsPipeManager pipeManager) {
        this.pipeManager = pipeManager;
    }

    /**
     * Output sent here is shown on the console.
     */
    public OutputCallback getConsoleCallback() {
        // Null before setConsole, so a pipe run then has nowhere to send its output.
        return console == null ? null : console.getOutputCallback();
    }

    public String getDisplayName() {
        return "";
    }

    /**
     * The pipe that stands for this base pipe as a whole, if it has one.
     */
    public Pipe getDefaultPipe() {
        return null;
    }

    public void onCreate() {
    }

    public void onDestroy() {
    }

    public void refresh() {
    }

    /**
     * 0 means no icon of its own, and Pipe.displayIcon then tries the app icon.
     */
    public int resolveDefaultIcon(Pipe pipe) {
        return 0;
    }

    public Pipe getByValue(String value, String key) {
        // By default every value and key resolves to the default pipe.
        return getDefaultPipe();
    }

    /**
     * Must end with listener.onItemsLoaded(this, loadFlag), as SimpleActionPipe does.
     */
    public abstract void load(AbsTranslator translator, OnItemsLoadedListener listener, int loadFlag);

    /**
     * New pipe objects that match the instruction's body.
     */
    protected abstract TreeSet<Pipe> search(Instruction instruction);

    /**
     * Whether a pipe of this base may take the output of the given one.
     */
    protected boolean acceptable(Pipe previous) {
        return true;
    }

    public abstract void getOutput(Pipe pipe, OutputCallback callback);

    public abstract void acceptInput(Pipe pipe, String input, Pipe.PreviousPipes previous, OutputCallback callback);

    /**
     * Runs a pipe that has no previous pipe and sends its output to the console.
     */
    protected void execute(Pipe pipe) {
        getOutput(pipe, getConsoleCallback());
    }

    /**
     * The matches for an instruction, each carrying the instruction and the previous pipe. Right
     * after a connection ("a->", no body yet) every pipe that may take the output is a match.
     */
    public TreeSet<Pipe> getResults(Instruction instruction, Pipe previous) {
        TreeSet<Pipe> results = new TreeSet<>();
        // && binds before ||: nothing is found for an empty body with no previous pipe, or for a
        // previous pipe this base refuses. "a->" has an empty body but a previous pipe, so it
        // still searches.
        if (instruction.isBodyEmpty() && previous == null || (previous != null && !acceptable(previous))) {
            return results;
        }
        for (Pipe pipe : search(instruction)) {
            // Each match keeps the instruction and the pipe feeding it, which startExecution reads
            // later.
            pipe.setInstruction(instruction);
            pipe.setPrevious(new Pipe.PreviousPipes(previous));
            // The TreeSet orders by Pipe.compareTo, and pipes equal under it are kept once.
            results.add(pipe);
        }
        return results;
    }

    /**
     * Runs a pipe: alone, or on the output of the pipes before it, whose result goes to the
     * console.
     */
    public void startExecution(final Pipe pipe) {
        // For "a->b->c", c's previous is b and b's previous is a. runForOutput goes back to a,
        // each output is fed forward, and only c writes to the console.
        final Pipe previous = pipe.getPrevious().get();
        if (previous == null) {
            execute(pipe);
        } else {
            runForOutput(previous, new OutputCallback() {
                @Override
                public void onOutput(String output) {
                    acceptInput(pipe, output, pipe.getPrevious(), getConsoleCallback());
                }
            });
        }
    }

    private static void runForOutput(final Pipe pipe, final OutputCallback callback) {
        final BasePipe base = pipe.getBasePipe();
        // A pipe with no base pipe ends the chain, and nothing reaches the console.
        if (base == null) {
            return;
        }
        Pipe previous = pipe.getPrevious().get();
        if (previous == null) {
            // The chain ends at a pipe with no previous one, whose own output starts the feed; the
            // recursion is as deep as the chain is long.
            base.getOutput(pipe, callback);
        } else {
            runForOutput(previous, new OutputCallback() {
                @Override
                public void onOutput(String output) {
                    base.acceptInput(pipe, output, pipe.getPrevious(), callback);
                }
            });
        }
    }

    public interface OutputCallback {
        void onOutput(String output);
    }

    /**
     * Output meant to be displayed in place, e.g. on the line that ran the script.
     */
    public interface DisplayOutputCallback extends OutputCallback {
    }

    public interface OnItemsLoadedListener {
        /**
         * loadFlag comes back unchanged, so the caller can tell loads apart.
         */
        void onItemsLoaded(BasePipe pipe, int loadFlag);
    }
}
