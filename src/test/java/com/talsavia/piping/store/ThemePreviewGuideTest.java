/*
 * Runs the theme preview guide end to end under Robolectric. Two backend rows are published
 * through the base class, and the guide fragment is launched by class name through the terminal
 * host. Each recorded start is then followed, first from the plain host activity to the guide and
 * then from the guide to a preview. The assertions read the theme card's rows by position and
 * count the adapter's items, then check which activity applying a theme starts and that the guide
 * finishes.
 */
package com.talsavia.piping.store;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.ss.aris.R;
import com.ss.common.base.BaseTerminalActivity;
import com.talsavia.piping.home.MainActivity;
import com.talsavia.piping.home.guide.ThemePreviewFragment;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The other version's theme preview, opened by name in the terminal activity: it lists the
 * backend's themes after the default one, and applying one goes on to the home screen.
 */
public class ThemePreviewGuideTest extends StoreTestBase {

    @Test
    public void listsTheThemesAndAnAppliedOneOpensTheHomeScreen() throws Exception {
        // Two rows are published, but the list ends up with two items, the built-in default and
        // Neon, so only one published row is shown; the second row, with empty fourth and fifth
        // fields, does not appear.
        publish(row(5023, 5, "Neon", "", "{\"a\":\"20\"}"), row(8001, 8, "Glass", "", ""));
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        BaseTerminalActivity.launchByName(home, ThemePreviewFragment.class.getName(), null, 0);
        // Robolectric only records a start instead of launching it, so the recorded intent is
        // handed to follow to get the running guide activity.
        FragmentActivity guide = (FragmentActivity) follow(shadowOf(home).getNextStartedActivity());

        assertEquals("Default by Aris", text(row(card(guide, R.string.themes), 0)));
        assertEquals("Neon by someone", text(row(card(guide, R.string.themes), 1)));
        assertEquals(2, ((RecyclerView) card(guide, R.string.themes).findViewById(R.id.recyclerView))
                .getAdapter().getItemCount());

        // Row 1 is the published theme; clicking its screenshot records the start of its preview
        // activity.
        row(card(guide, R.string.themes), 1).findViewById(R.id.screenshot).performClick();
        FragmentActivity preview = (FragmentActivity) follow(shadowOf(guide).getNextStartedActivity());
        preview.findViewById(R.id.btn_apply).performClick();
        // The home screen is started only after time passes, so the scheduler is advanced 300 ms
        // before the next start is read from the guide.
        idle(300);

        Intent next = shadowOf(guide).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(guide.isFinishing());
    }

    /**
     * Returns the intro line of one theme row, which holds the theme name followed by "by" and its
     * author.
     */
    private static String text(View row) {
        return ((TextView) row.findViewById(R.id.intro)).getText().toString();
    }
}
