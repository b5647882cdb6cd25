/*
 * Guide pipe that shows an instant-run screenshot dialog and, on confirm, launches the terminal
 * through TerminalHelper with fixed arguments.
 */
package com.talsavia.piping.guide;

import com.talsavia.piping.dialog.DialogAris;
import com.ss.aris.R;
import com.ss.aris.open.dialog.IDialog;

import indi.shinado.piping.abstraction.TerminalHelper;

public class InstantRunGuidePipe extends BaseGuidePipe {
    public InstantRunGuidePipe(int id) {
        super(id);
    }

    @Override
    protected void showGuide() {
        new DialogAris().showDialogWithImage(context, R.string.guide_instant_run_title,
                R.string.guide_instant_run_desc, R.drawable.screenshot_guide_instant_run, new IDialog.OnClickListener() {
                    @Override
                    public void onClick() {
                        // The two numeric arguments are passed as they stand; what they select is
                        // defined in TerminalHelper.
                        TerminalHelper.launch(context, 3, 0);
                    }
                });
    }

    @Override
    protected int getIconRes() {
        // Icon and title resources feed the base class's default icon and display name.
        return R.drawable.icon_instant_run;
    }

    @Override
    protected int getTitleRes() {
        return R.string.config_instant_run;
    }
}
