package indi.shinado.piping.console;

import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

/**
 * Shows the input line with a cursor; while ticking the cursor blinks.
 */
public class Ticker {

    /**
     * The cursor is shown for 500 ms and hidden for 500 ms, a full blink each second.
     */
    private static final long INTERVAL = 500;
    private static final String[] CURSORS = {"_", "|", "\u2588"};

    private final DefaultLauncher launcher;
    /**
     * Posts to the main looper, so refresh touches the TextView on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private String cursor = CURSORS[0];
    /**
     * This guard keeps start from posting tick twice, which would double the blink rate.
     */
    private boolean ticking = false;
    private boolean shown = true;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            shown = !shown;
            refresh();
            handler.postDelayed(this, INTERVAL);
        }
    };

    public Ticker(DefaultLauncher launcher) {
        this.launcher = launcher;
    }

    /**
     * 0 an underscore, 1 a bar, 2 a block.
     */
    public void setMode(int mode) {
        // Out-of-range modes are clamped: -1 gives "_", and 5 gives the block.
        cursor = CURSORS[Math.max(0, Math.min(mode, CURSORS.length - 1))];
        refresh();
    }

    public void start() {
        if (!ticking) {
            ticking = true;
            handler.post(tick);
        }
    }

    public void stop() {
        ticking = false;
        // Stopping always leaves the cursor visible.
        shown = true;
        handler.removeCallbacks(tick);
        refresh();
    }

    /**
     * Shows the input line again; before the launcher has its input display there is nothing to
     * show.
     */
    public void refresh() {
        TextView display = launcher.getInputDisplayView();
        if (display != null) {
            display.setText(launcher.ioHelper.getText() + (shown ? cursor : ""));
        }
    }
}
