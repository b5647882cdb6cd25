/*
 * Checks that once a web page has been shown and then cleared, showing another widget puts that
 * widget, not a WebView, into the container of the list's first row.
 */
package com.talsavia.piping.home.z;

import android.app.Activity;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.ss.aris.R;
import com.talsavia.piping.ariswidget.WidgetProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ZViewTest {

    @Test
    public void aWidgetAddedAfterAClearShowsItselfNotTheClearedOne() {
        // ZView is given a root that holds a RecyclerView with the id recyclerView, because the
        // assertion reads the container of that list's first row.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout root = new FrameLayout(activity);
        RecyclerView list = new RecyclerView(activity);
        list.setId(R.id.recyclerView);
        root.addView(list);
        activity.setContentView(root);
        ZView zView = new ZView();
        zView.init(activity, null, new WidgetProvider(activity), null, root);

        zView.display("admin.ss.web://<p>page</p>", null);
        // Advancing the main looper by 500 ms lets the work that display posts run before the
        // clear, and the same wait follows the second display.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        zView.clear(true);
        zView.display("com.ss.basic.widget://", null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));

        ViewGroup container = list.getChildAt(0).findViewById(R.id.container);
        assertFalse(container.getChildAt(0) instanceof WebView);
    }
}
