/*
 * One-shot action pipe: executing it prints the customize message from resources and then removes
 * the executed item from the pipe manager, which must be a PipeManager for the cast to succeed.
 */
package com.ss.berris.pipes;

import com.ss.aris.open.pipes.action.GhostActionPipe;
import com.ss.aris.open.pipes.entity.Pipe;
import com.ss.aris.R;

import indi.shinado.piping.core.PipeManager;

public class CustomizeHelperPipe extends GhostActionPipe {

    public CustomizeHelperPipe(int id) {
        super(id);
    }

    @Override
    protected void doExecute(Pipe item, OutputCallback callback) {
        callback.onOutput(context.getString(R.string.p_customize_msg));
        ((PipeManager) getPipeManager()).removePipe(item);
    }

    @Override
    public String getDisplayName() {
        return context.getString(R.string.p_customize_name);
    }
}
