/*
 * Base for console widgets. onCreate gives the widget a context and console, subclasses build the
 * view in getView, and registerIntervalTask adds work that repeats on the main thread. Tasks run
 * only between onResume and onPause, and onDestroy drops them.
 */
package com.ss.aris.open.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.ss.aris.open.console.Console;

import java.util.ArrayList;
import java.util.List;

/**
 * A widget on the console: its view, and the tasks it repeats while it is shown.
 */
public abstract class ArisWidget {

    protected Context context;
    protected Console console;
    protected IResource resource;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<Runnable> tasks = new ArrayList<>();
    /**
     * Guards onResume, so a second call in a row does not post every task twice.
     */
    private boolean resumed = false;

    public ArisWidget() {
    }

    public void onCreate(Context context, Console console) {
        this.context = context;
        this.console = console;
    }

    public abstract View getView(ViewGroup parent, String value);

    public void setResource(IResource resource) {
        this.resource = resource;
    }

    /**
     * Runs the task now and then every interval milliseconds while the widget is resumed.
     */
    public void registerIntervalTask(final Runnable task, final int interval) {
        Runnable repeating = new Runnable() {
            @Override
            public void run() {
                task.run();
                // The next run is scheduled after the task finishes. With interval 1000 and a run
                // of 50 ms, runs start about 1050 ms apart.
                handler.postDelayed(this, interval);
            }
        };
        tasks.add(repeating);
        // A task added while resumed starts at once; otherwise it waits for the next onResume.
        if (resumed) {
            handler.post(repeating);
        }
    }

    public void onResume() {
        if (!resumed) {
            resumed = true;
            for (Runnable task : tasks) {
                handler.post(task);
            }
        }
    }

    public void onPause() {
        resumed = false;
        for (Runnable task : tasks) {
            // Dropping the pending next run ends each repeating chain until onResume posts it
            // again.
            handler.removeCallbacks(task);
        }
    }

    public void onDestroy() {
        onPause();
        // After clearing, a later onResume has nothing to start.
        tasks.clear();
    }
}
