/*
 * Makes one base pipe stand for a single action. load builds its only pipe, named and found by the
 * display name, and reports itself loaded. search then returns a copy of that pipe, ranked by how
 * well the typed body matches. Running it alone, asking for its output and feeding it input all
 * end in doExecute. acceptInput does not pass the incoming text on, so a subclass that needs the
 * text must override acceptInput.
 */
package com.ss.aris.open.pipes.action;

import com.ss.aris.open.pipes.BasePipe;
import com.ss.aris.open.pipes.entity.Instruction;
import com.ss.aris.open.pipes.entity.Pipe;
import com.ss.aris.open.pipes.entity.SearchableName;
import com.ss.aris.open.pipes.search.translator.AbsTranslator;

import java.util.TreeSet;

/**
 * A base pipe that is one action, with one pipe named after it.
 */
public abstract class SimpleActionPipe extends BasePipe {

    private Pipe defaultPipe;

    public SimpleActionPipe(int id) {
        super(id);
    }

    @Override
    public abstract String getDisplayName();

    protected abstract void doExecute(Pipe pipe, OutputCallback callback);

    public SearchableName getSearchable() {
        return new SearchableName(getDisplayName());
    }

    @Override
    public Pipe getDefaultPipe() {
        return defaultPipe;
    }

    @Override
    public void load(AbsTranslator translator, OnItemsLoadedListener listener, int loadFlag) {
        defaultPipe = new Pipe(id, getDisplayName(), getSearchable(), getDisplayName());
        defaultPipe.setBasePipe(this);
        listener.onItemsLoaded(this, loadFlag);
    }

    /**
     * How well the typed body fits the action's name; see SearchableName.match.
     */
    protected int match(Instruction instruction) {
        // Before load there is no pipe, so nothing matches and the result is -1.
        return defaultPipe == null ? -1 : defaultPipe.getSearchableName().match(instruction.body);
    }

    @Override
    protected TreeSet<Pipe> search(Instruction instruction) {
        TreeSet<Pipe> results = new TreeSet<>();
        int match = match(instruction);
        if (match >= 0) {
            // A fresh copy for each search, so the key index, instruction and previous pipe set on
            // it leave the loaded pipe untouched.
            Pipe result = new Pipe(defaultPipe);
            result.setKeyIndex(match);
            results.add(result);
        }
        return results;
    }

    @Override
    protected void execute(Pipe pipe) {
        doExecute(pipe, getConsoleCallback());
    }

    @Override
    public void getOutput(Pipe pipe, OutputCallback callback) {
        doExecute(pipe, callback);
    }

    @Override
    public void acceptInput(Pipe pipe, String input, Pipe.PreviousPipes previous, OutputCallback callback) {
        doExecute(pipe, callback);
    }
}
