package com.ss.aris.open.pipes.action;

import com.ss.aris.open.pipes.entity.Instruction;

/**
 * An action that stays hidden from the results until its whole name is typed.
 */
public abstract class GhostActionPipe extends SimpleActionPipe {

    public GhostActionPipe(int id) {
        super(id);
    }

    @Override
    protected int match(Instruction instruction) {
        // Any match other than 0 becomes -1, which search drops.
        return super.match(instruction) == 0 ? 0 : -1;
    }
}
