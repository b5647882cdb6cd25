/*
 * Abstract base for guide pipes: executing one logs an analytics event under the display name,
 * tells the pipe manager that this guide ran, and then calls the subclass's showGuide. Subclasses
 * supply only the dialog plus an icon and a title resource, which feed the default icon and the
 * display name.
 */
package com.talsavia.piping.guide;

import com.ss.aris.open.pipes.BasePipe;
import com.ss.aris.open.pipes.action.GhostActionPipe;
import com.ss.aris.open.pipes.entity.Pipe;
import com.ss.common.DefaultApplication;

import general.analystics.Analystics;

import indi.shinado.piping.core.PipeManager;

public abstract class BaseGuidePipe extends GhostActionPipe {
    public BaseGuidePipe(int id) {
        super(id);
    }

    @Override
    protected void doExecute(Pipe pipe, BasePipe.OutputCallback callback) {
        // The output callback goes unused; the guide's result is its own dialog.
        Analystics.logCategoryEvent(context, "Guide", "onDrawer", getDisplayName());
        ((PipeManager) getPipeManager()).onGuideExecuted(pipe);
        showGuide();
    }

    protected abstract void showGuide();

    @Override
    public String getDisplayName() {
        // The title is resolved through the application context, so the name is available even
        // when the pipe has no context of its own.
        return DefaultApplication.getContext().getString(getTitleRes());
    }

    protected abstract int getIconRes();

    protected abstract int getTitleRes();

    @Override
    public int resolveDefaultIcon(Pipe pipe) {
        return getIconRes();
    }
}
