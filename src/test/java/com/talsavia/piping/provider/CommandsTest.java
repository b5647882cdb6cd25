/*
 * Starts the home screen through LauncherDriver, types commands into it, and checks the dialogs,
 * started intents, console text and folder pipes that follow. Intents come from Robolectric's
 * queue of started activities, which started drains, so each check sees only what the latest
 * command opened. The guide test runs its commands in order on one launcher, because its last step
 * checks that add has left the folder where it was found at start.
 */
package com.talsavia.piping.provider;

import android.app.Application;
import android.content.Intent;

import com.ss.aris.R;
import com.ss.aris.open.pipes.entity.Pipe;
import com.talsavia.piping.about.AboutFragment;
import com.talsavia.piping.home.ArisLauncher;
import com.talsavia.piping.home.LauncherDriver;
import com.talsavia.piping.terminal.TerminalActivity;

import indi.shinado.piping.settings.InternalConfigs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The built-in commands, typed into the running home screen.
 */
@RunWith(RobolectricTestRunner.class)
public class CommandsTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Display names of the pipes that the pipe manager currently holds in its folder.
     */
    private static List<String> folder(ArisLauncher launcher) {
        List<String> names = new ArrayList<>();
        for (Pipe pipe : launcher.getPipeManager().getFolderPipes()) {
            names.add(pipe.getDisplayName());
        }
        return names;
    }

    /**
     * Empties the queue of started activities and returns the last intent, or null when nothing
     * was started, so an earlier call hides older intents from a later one.
     */
    private Intent started() {
        Intent last = null;
        for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null; ) {
            last = next;
        }
        return last;
    }

    private static void tapOk(LauncherDriver driver) {
        // Clicks the view whose text is OK, then lets the launcher run for 300 ms so the button's
        // action takes effect.
        driver.find("OK").performClick();
        driver.run(300);
    }

    @Test
    public void eachGuideShowsItsDialogDoesWhatItsButtonSaysAndLeavesTheFolder() {
        LauncherDriver driver = new LauncherDriver();
        ArisLauncher launcher = driver.startAndWaitForVersion(0);
        assertTrue(folder(launcher).contains("add"));

        driver.type("customize");
        assertTrue(LauncherDriver.shown(driver.find("OK").getRootView()).contains("Customize"));
        tapOk(driver);

        driver.type("enable feed");
        // Drains whatever typing the command opened, so the call after OK sees only the
        // notification listener settings intent.
        started();
        tapOk(driver);
        // Confirming the feed guide turns the feed on in InternalConfigs and opens the
        // notification listener settings.
        assertTrue(new InternalConfigs(app).isFeedEnabled());
        assertEquals("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS", started().getAction());

        driver.type("instant run");
        tapOk(driver);
        Intent editor = started();
        assertEquals("com.ss.aris.terminal", editor.getAction());
        // The extra is compared as text, so its stored type does not matter; here the instant run
        // guide asks for fragment 3.
        assertEquals("3", String.valueOf(editor.getExtras().get("fragment")));

        // the alias guide types its demo script into the input line, then runs it, "->add" once
        driver.type("add");
        tapOk(driver);
        driver.run(1000);
        assertTrue(driver.inputLine().startsWith("http://www.baidu.com"));
        assertTrue(driver.runUntilShown("console.execute -> http://www.baidu.com -> add", 5000));
        assertFalse(driver.console().toString().contains("add -> add"));
        // Finishing the alias guide takes add out of the folder where it was listed at start.
        assertFalse(folder(launcher).contains("add"));
    }

    @Test
    public void configOpensTheSettingsBareAndGivesItsValuesWhenPiped() {
        LauncherDriver driver = new LauncherDriver();
        driver.startAndWaitForVersion(0);

        driver.type("config");
        Intent settings = started();
        assertEquals("com.ss.aris.terminal", settings.getAction());
        assertEquals("1", String.valueOf(settings.getExtras().get("fragment")));

        driver.type("store");
        assertEquals("2", String.valueOf(started().getExtras().get("fragment")));

        // piped, config's own values go on to the dump, which prints them whole
        driver.type("config->CONFIGURATION");
        // The console is polled for up to 15 s until the dump shows USER_ACCOUNT=.
        assertTrue(driver.runUntilShown("USER_ACCOUNT=", 15000));
        driver.type("1->CONFIGURATION");
        // Piping a plain 1 into CONFIGURATION prints its loading message instead.
        assertTrue(driver.runUntilShown("Loading configurations", 15000));

        // text is no input that config takes: nothing is found, nothing runs
        assertTrue(driver.type("neo->config -f").isEmpty());
        assertTrue(started() == null);
    }

    @Test
    public void aboutOpensTheAboutScreen() {
        LauncherDriver driver = new LauncherDriver();
        driver.startAndWaitForVersion(0);

        driver.type("about");
        // follow builds the activity the about command started, so top is the terminal activity
        // hosting the about fragment.
        driver.follow();
        assertTrue(driver.top() instanceof TerminalActivity);
        assertTrue(((TerminalActivity) driver.top()).getSupportFragmentManager()
                .findFragmentById(R.id.terminal_placeholder) instanceof AboutFragment);
    }
}
