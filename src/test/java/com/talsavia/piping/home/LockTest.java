/*
 * Drives the launcher through its lock with LauncherDriver. Each test writes the password and lock
 * settings into InternalConfigs before driver.start(), types into the console, and waits for
 * console text with runUntilShown. It then checks isLocked, the lock view's caption, the
 * activities started and the screen-off receiver. The helpers read the lock view's caption, count
 * a phrase in the console and click views by their text.
 */
package com.talsavia.piping.home;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ss.aris.R;
import com.ss.aris.open.console.functionality.OnUnlockedListener;
import com.ss.aris.open.console.text.OnTextClickListener;
import com.ss.aris.open.console.text.TypingOption;
import com.talsavia.piping.utils.Methods;

import indi.shinado.piping.InstalledApps;
import indi.shinado.piping.settings.InternalConfigs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LockTest {

    /**
     * JUnit makes a new instance for each test, so each test gets its own driver and configs
     * object.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final InternalConfigs configs = new InternalConfigs(app);
    private final LauncherDriver driver = new LauncherDriver();

    /**
     * Gives the caption only while the lock view is VISIBLE and an empty string otherwise, so an
     * empty result means the lock screen is hidden.
     */
    private String lockText(ArisLauncher launcher) {
        View lockView = launcher.findViewById(R.id.lock_view);
        return lockView.getVisibility() == View.VISIBLE
                ? ((TextView) lockView.findViewById(R.id.text)).getText().toString() : "";
    }

    /**
     * Counts occurrences across all console lines. Limit -1 keeps trailing empty pieces, so "x
     * Authentication failed" splits into ["x ", ""] and adds 1, where the default split would drop
     * the empty piece and add 0. Pattern.quote keeps the phrase from being read as a regex.
     */
    private int count(String text) {
        int n = 0;
        for (String line : driver.console()) {
            n += line.split(java.util.regex.Pattern.quote(text), -1).length - 1;
        }
        return n;
    }

    private void tap(ArisLauncher launcher, String text) {
        tap(launcher.findViewById(R.id.recyclerView), text);
    }

    /**
     * Walks depth-first and clicks every TextView whose text contains the phrase, not only the
     * first one found.
     */
    private static void tap(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) {
            view.performClick();
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                tap(((ViewGroup) view).getChildAt(i), text);
            }
        }
    }

    /**
     * An empty entry and a wrong one each add one failure line and turn the caption to ACCESS
     * DENIED. Only 1234 unlocks, after which the version and success lines appear and the lock
     * view hides.
     */
    @Test
    public void withAPasswordTheHomeScreenStartsLockedAndOnlyThePasswordOpensIt() {
        InstalledApps.install("com.example.maps", "com.example.maps.Main", "Maps");
        configs.setPassword("1234");

        ArisLauncher launcher = driver.start();
        assertTrue(driver.runUntilShown(app.getString(R.string.locked), 10000));
        assertTrue(launcher.isLocked());
        assertEquals("LOCKED", lockText(launcher));

        driver.type("");
        assertTrue(driver.runUntilShown("Authentication failed", 5000));
        assertEquals("ACCESS DENIED", lockText(launcher));
        driver.type("12");
        assertTrue(driver.runUntilShown("Authentication failed", 5000));
        assertEquals(2, count("Authentication failed"));
        assertTrue(launcher.isLocked());

        driver.type("1234");
        assertTrue(driver.runUntilShown("ersion " + Methods.getVersionName(), 15000));
        assertTrue(driver.runUntilShown("Authentication succeeded", 1000));
        driver.run(1500);
        assertFalse(launcher.isLocked());
        assertEquals("", lockText(launcher));
        // The first item type returns for "map" must be the Maps app installed above, so input
        // reaches the launcher once it is unlocked.
        assertEquals("Maps", driver.type("map").get(0));
    }

    /**
     * With pwd_instantly on, three digits leave it locked and the input line shows a * for each
     * without the digits. The fourth digit opens it with no Enter.
     */
    @Test
    public void checkedAsTypedThePasswordOpensWithoutEnterAndTypingGoesBackToNormal() {
        InstalledApps.install("com.example.maps", "com.example.maps.Main", "Maps");
        configs.setPassword("1234");
        configs.setBooleanPref("pwd_instantly", true);

        ArisLauncher launcher = driver.start();
        assertTrue(driver.runUntilShown(app.getString(R.string.locked), 10000));
        driver.typeOnly("123");
        assertTrue(launcher.isLocked());
        assertEquals("***", driver.inputLine().substring(0, 3));
        assertFalse(driver.inputLine().contains("1"));
        driver.typeOnly("4");
        assertTrue(driver.runUntilShown("ersion " + Methods.getVersionName(), 15000));
        driver.run(1500);
        assertFalse(launcher.isLocked());
        assertEquals("Maps", driver.type("map").get(0));
    }

    /**
     * Without a password, lock returns false and asks for a new one, and an empty answer clears it
     * and locks nothing. A second lock shows pwd_not_set; the next typed text becomes the password
     * and locks, and typing it again unlocks and calls the listener.
     */
    @Test
    public void lockingWithoutAPasswordAsksForOneAndAnEmptyOneLocksNothing() {
        ArisLauncher launcher = driver.startAndWaitForVersion(0);
        // A one-element array lets the anonymous listener set a flag, since captured locals must
        // be effectively final.
        final boolean[] unlocked = {false};
        OnUnlockedListener listener = new OnUnlockedListener() {
            @Override
            public void onUnlocked() {
                unlocked[0] = true;
            }
        };

        assertFalse(launcher.lock(listener));
        assertTrue(driver.runUntilShown(app.getString(R.string.config_new_pwd), 5000));
        driver.type("");
        assertTrue(driver.runUntilShown(app.getString(R.string.config_pwd_clear), 5000));
        assertEquals("", configs.getPassword());
        assertFalse(launcher.isLocked());

        launcher.lock(listener);
        assertTrue(driver.runUntilShown(app.getString(R.string.pwd_not_set), 5000));
        driver.run(3000);
        driver.type("abcd");
        assertTrue(driver.runUntilShown(app.getString(R.string.locked), 5000));
        assertEquals("abcd", configs.getPassword());
        assertTrue(launcher.isLocked());

        driver.type("abcd");
        driver.run(1000);
        assertFalse(launcher.isLocked());
        assertTrue(unlocked[0]);
    }

    /**
     * With these settings a screen-off broadcast locks the console and starts a home-category
     * activity. While locked, a tapped console row does not reach its listener; after unlock it
     * does.
     */
    @Test
    public void theScreenTurningOffLocksTheConsoleAndBringsTheHomeScreenToFront() {
        configs.setPassword("1234");
        configs.setIntPref("lockWhenOff2", 2);
        configs.setBooleanPref("bringToFrontWhenLock", true);

        ArisLauncher launcher = driver.start();
        assertTrue(driver.runUntilShown(app.getString(R.string.locked), 10000));
        driver.type("1234");
        assertTrue(driver.runUntilShown("ersion " + Methods.getVersionName(), 15000));
        driver.run(1500);
        assertFalse(launcher.isLocked());
        // Drains activities started during launch, so the next getNextStartedActivity returns the
        // one caused by the screen going off.
        while (shadowOf(app).getNextStartedActivity() != null) {
            // drop what the start sent
        }

        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        driver.run(500);
        assertTrue(launcher.isLocked());
        assertTrue(shadowOf(app).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));

        // while locked, tapping a console row runs nothing
        final boolean[] tapped = {false};
        launcher.input("tap me", null, new TypingOption(), new OnTextClickListener() {
            @Override
            public void onTextClicked(String text) {
                tapped[0] = true;
            }
        });
        assertTrue(driver.runUntilShown("tap me", 5000));
        tap(launcher, "tap me");
        assertFalse(tapped[0]);

        driver.type("1234");
        driver.run(1000);
        assertFalse(launcher.isLocked());
        tap(launcher, "tap me");
        assertTrue(tapped[0]);

        // After destroy, no receiver matches ACTION_SCREEN_OFF any longer.
        driver.destroy();
        assertTrue(shadowOf(app).getReceiversForIntent(new Intent(Intent.ACTION_SCREEN_OFF)).isEmpty());
    }
}
