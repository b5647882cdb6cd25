/*
 * Shows a status overlay on a given root view. The message text and the boundary view share one
 * color, and the root is made visible. The locked and denied states stay on screen. The granted
 * state uses the configured default text color and hides the overlay again after 800 ms.
 */
package com.talsavia.piping.lock;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import com.talsavia.piping.view.BoundaryView;
import com.ss.aris.R;

import indi.shinado.piping.settings.InternalConfigs;

public class LockDialog {

    private View dialogView;
    private BoundaryView boundaryView;
    private TextView messageView;
    private InternalConfigs configs;

    /**
     * rootView must contain views with ids text and boundary. Both are looked up once here and
     * reused by every show call.
     */
    public LockDialog(Context context, View rootView) {
        this.dialogView = rootView;
        configs = new InternalConfigs(context);

        messageView = dialogView.findViewById(R.id.text);
        boundaryView = rootView.findViewById(R.id.boundary);
    }

    public void showLocked() {
        showMessage("LOCKED", Color.RED);
    }

    public void showMessage(String message, int color) {
        messageView.setText(message);
        messageView.setTextColor(color);
        boundaryView.setBoundaryColor(color);
        dialogView.setVisibility(View.VISIBLE);
    }

    public void showGranted() {
        showMessage("ACCESS GRANTED", configs.getDefaultTextColor());
        // Handler() with no looper argument binds to the calling thread's looper, so showGranted
        // must be called on a thread that has one, such as the main thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                dialogView.setVisibility(View.GONE);
            }
        }, 800);
    }

    public void showDenied() {
        showMessage("ACCESS DENIED", Color.RED);
    }
}
