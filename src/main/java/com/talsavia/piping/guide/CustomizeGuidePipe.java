/*
 * Guide pipe that only shows a screenshot dialog about customizing; its OK listener is empty, so
 * confirming just closes the dialog.
 */
package com.talsavia.piping.guide;

import com.talsavia.piping.dialog.DialogAris;
import com.ss.aris.R;
import com.ss.aris.open.dialog.IDialog;

public class CustomizeGuidePipe extends BaseGuidePipe {

    public CustomizeGuidePipe(int id) {
        super(id);
    }

    @Override
    protected void showGuide() {
        new DialogAris().showDialogWithImage(context, R.string.guide_customize_title,
                R.string.guide_customize_desc, R.drawable.screenshot_customize, new IDialog.OnClickListener() {
                    // A non-null empty listener keeps OK to dismissing alone.
                    @Override
                    public void onClick() {

                    }
                });
    }

    @Override
    protected int getIconRes() {
        // These two resources become the base class's default icon and display name.
        return R.drawable.icon_customize;
    }

    @Override
    protected int getTitleRes() {
        return R.string.customize;
    }
}
