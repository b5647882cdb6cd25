/*
 * Drives the home activity end to end through LauncherDriver: it installs a fake app, starts the
 * launcher, types lines, and checks the matches, the started activity and the console echo. The
 * second test sets InternalConfigs options before starting, and expects them to take effect once
 * the launcher is up. Robolectric records started activities, so each launch is read back from the
 * application's shadow.
 */
package com.talsavia.piping.home;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.widget.TextView;

import com.ss.aris.R;

import indi.shinado.piping.settings.InternalConfigs;

import indi.shinado.piping.InstalledApps;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ArisLauncherTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * The app that both tests install and expect to see launched.
     */
    private final ComponentName maps = new ComponentName("com.example.maps", "com.example.maps.Main");

    private void installMaps() {
        InstalledApps.install(maps.getPackageName(), maps.getClassName(), "Maps");
    }

    @Test
    public void theHomeScreenStartsAndRunsTypedCommands() {
        installMaps();
        // The stored user email becomes the prompt: the indicator is expected to show it followed
        // by a colon.
        new InternalConfigs(app).setUserEmail("neo");

        LauncherDriver driver = new LauncherDriver();
        ArisLauncher launcher = driver.startAndWaitForVersion(500);
        assertEquals("neo:", ((TextView) launcher.findViewById(R.id.indicator)).getText().toString());

        // Unlike typeOnly below, type also runs the line, so the best match opens Maps and the
        // console then echoes the executed component.
        List<String> found = driver.type("map");
        assertEquals("Maps", found.get(0));
        assertEquals(maps, shadowOf(app).getNextStartedActivity().getComponent());
        assertTrue(driver.runUntilShown("console.execute -> com.example.maps,com.example.maps.Main", 3000));

        driver.typeOnly("ma");
        assertEquals("Maps", driver.results().get(0));
        // Back clears both the results and the input line; underscores are stripped before
        // comparing, so only typed text counts.
        driver.pressBack();
        assertTrue(driver.results().isEmpty());
        assertEquals("", driver.inputLine().replace("_", ""));

        // A line matching nothing gives no results and starts no activity.
        assertTrue(driver.type("zzzz").isEmpty());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void aChainIsEchoedByNamesAndBackKeepsTheLineWhenClearingIsOff() {
        installMaps();
        InternalConfigs configs = new InternalConfigs(app);
        // With the template "run $n", each item of a chain is echoed as run plus its name, so
        // "hello->map" echoes "run hello -> run Maps".
        configs.setExecuting("run $n");
        // With back-key clearing off, back is expected to keep the typed results rather than clear
        // them.
        configs.setBackKeyEnabled(false);

        LauncherDriver driver = new LauncherDriver();
        driver.startAndWaitForVersion(0);

        driver.type("hello->map");
        assertTrue(driver.runUntilShown("console.execute -> run hello -> run Maps", 3000));
        Intent sent = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        // The text item is sent to the app as an ACTION_SEND intent carrying "hello" as its text.
        assertEquals("hello", sent.getStringExtra(Intent.EXTRA_TEXT));

        driver.run(2000); // the console types the run out before it takes keys again
        driver.typeOnly("ma");
        driver.pressBack();
        assertEquals("Maps", driver.results().get(0));
    }
}
