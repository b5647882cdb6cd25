/*
 * Tests that LaunchActivity finishes itself and opens either the theme chooser or MainActivity,
 * depending on the first-run markers in InternalConfigs.
 */
package com.talsavia.piping.home;

import android.app.Application;
import android.content.Intent;

import com.talsavia.piping.home.guide.ThemeChooseActivity;

import indi.shinado.piping.settings.InternalConfigs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LaunchActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private Intent launch() {
        // Builds a fresh LaunchActivity on each call, so a second call sees the state that the
        // first call left.
        LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        assertTrue(activity.isFinishing());
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void theVeryFirstStartChoosesATheme_laterStartsGoToTheMainScreen() {
        assertEquals(ThemeChooseActivity.class.getName(), launch().getComponent().getClassName());
        assertEquals(MainActivity.class.getName(), launch().getComponent().getClassName());
    }

    @Test
    public void anInstallThatRanTheV1230UpgradeSkipsTheThemeChooser() {
        // Marking this step done makes the install count as already past its first start.
        new InternalConfigs(app).markFirstTimeDone("v1230");
        assertEquals(MainActivity.class.getName(), launch().getComponent().getClassName());
    }
}
