package indi.shinado.piping.console;

import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

/**
 * Shows the input line with a cursor; while ticking the cursor blinks.
 */
public class Ticker {

    private static final long INTERVAL = 500;
    private static final String[] CURSORS = {"_", "|", "\u2588"};

    private final TextView display;
    private final IOHelper ioHelper;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private String cursor = CURSORS[0];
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

    public Ticker(TextView display, IOHelper ioHelper) {
        this.display = display;
        this.ioHelper = ioHelper;
    }

    /**
     * 0 an underscore, 1 a bar, 2 a block.
     */
    public void setMode(int mode) {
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
        shown = true;
        handler.removeCallbacks(tick);
        refresh();
    }

    public void refresh() {
        display.setText(ioHelper.getText() + (shown ? cursor : ""));
    }
}
