package com.ss.aris.open.pipes.action;

import com.ss.aris.open.pipes.entity.Instruction;
import com.ss.aris.open.pipes.entity.Pipe;

/**
 * An action that works on input: run alone it acts on the parameters typed with it
 * ("name -param"); fed by a previous pipe it takes that output through acceptInput.
 */
public abstract class DefaultInputActionPipe extends SimpleActionPipe {

    public DefaultInputActionPipe(int id) {
        super(id);
    }

    public abstract void onParamsEmpty(Pipe pipe, OutputCallback callback);

    public abstract void onParamsNotEmpty(Pipe pipe, OutputCallback callback);

    /**
     * Declared abstract again, so each subclass handles piped input itself instead of running
     * doExecute.
     */
    @Override
    public abstract void acceptInput(Pipe pipe, String input, Pipe.PreviousPipes previous, OutputCallback callback);

    @Override
    protected void doExecute(Pipe pipe, OutputCallback callback) {
        Instruction instruction = pipe.getInstruction();
        // A pipe with no instruction counts as having no params. "name" goes to onParamsEmpty,
        // "name -a" to onParamsNotEmpty.
        if (instruction == null || instruction.params.length == 0) {
            onParamsEmpty(pipe, callback);
        } else {
            onParamsNotEmpty(pipe, callback);
        }
    }
}
