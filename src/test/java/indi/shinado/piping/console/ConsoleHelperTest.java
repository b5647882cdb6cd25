/*
 * Drives the console helper with a recording console and a pipe manager loaded with the default
 * pipes, over two fake apps installed before each test. Each input change goes to onInputChanged
 * with the old and the new text. Results land in the console's result set, and onEnter runs the
 * first result and records the entered pipe. The tests cover app search, the -> connector passing
 * a text or a pipe's output on to the next app, empty and unmatched input, moving through history,
 * and a text-input callback that takes the line instead of the search.
 */
package indi.shinado.piping.console;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;

import com.ss.aris.open.pipes.entity.Pipe;

import indi.shinado.piping.core.DefaultPipesLoader;
import indi.shinado.piping.core.PipeManager;

import indi.shinado.piping.InstalledApps;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ConsoleHelperTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The tests assert on its results and entered fields instead of a user interface.
     */
    private final RecordingConsole console = new RecordingConsole();
    private PipeManager pipeManager;
    private ConsoleHelper helper;

    @Before
    public void setUp() {
        InstalledApps.install("com.example.maps", "com.example.maps.Main", "Maps");
        InstalledApps.install("com.example.mail", "com.example.mail.Inbox", "Mail");
        // The apps are installed first, so they are already in the package manager when the
        // manager and helper are made.
        pipeManager = new PipeManager(app, console, new DefaultPipesLoader());
        helper = new ConsoleHelper(app, console, pipeManager);
    }

    @Test
    public void typingFindsAnAppAndEnterLaunchesIt() {
        // Typing is replayed in two steps, ma then map, and each call passes the old and the new
        // text.
        helper.onInputChanged("", "ma");
        helper.onInputChanged("ma", "map");

        assertEquals("Maps", first().getDisplayName());
        helper.onEnter();

        // entered records the pipe that enter ran; index 0 is the first run.
        assertEquals("Maps", console.entered.get(0).getDisplayName());
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(new ComponentName("com.example.maps", "com.example.maps.Main"), started.getComponent());
    }

    @Test
    public void aTextBeforeTheConnectorIsHandedToTheChosenApp() {
        // Text before -> becomes the previous pipe of the chosen app, and its display name is the
        // text itself.
        helper.onInputChanged("", "hello->mai");
        Pipe mail = first();
        assertEquals("Mail", mail.getDisplayName());
        assertEquals("hello", mail.getPrevious().get().getDisplayName());

        helper.onEnter();

        Intent sent = shadowOf(app).getNextStartedActivity();
        // A text handed to an app is sent as ACTION_SEND to that app's package, with the text in
        // EXTRA_TEXT.
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("com.example.mail", sent.getPackage());
        assertEquals("hello", sent.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void aPipeBeforeTheConnectorGivesItsOutput() {
        helper.onInputChanged("", "maps->mail");
        helper.onEnter();

        Intent sent = shadowOf(app).getNextStartedActivity();
        // An app pipe's output is its package and activity class joined by a comma.
        assertEquals("com.example.maps,com.example.maps.Main", sent.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void noMatchAndEmptyInputShowNothingAndEnterRunsNothing() {
        helper.onInputChanged("", "zzzz");
        assertTrue(console.results.isEmpty());
        helper.onEnter();
        // With no result, enter still records one entry, a null.
        assertNull(console.entered.get(0));

        // Blank input is treated like no input: no results are shown, and neither call started any
        // activity.
        helper.onInputChanged("zzzz", "   ");
        assertTrue(console.results.isEmpty());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void historyBringsBackTheLineAndItsPipe() {
        final List<String> lines = new ArrayList<>();
        helper.setOnHistoryListener(new ConsoleHelper.OnHistoryListener() {
            @Override
            public void onHistorySelected(String command) {
                lines.add(command);
            }
        });
        helper.onInputChanged("", "mai");
        helper.onEnter();
        shadowOf(app).getNextStartedActivity();

        // Previous history gives back the typed line mai, not the result's name, and searches it
        // again so Mail is first.
        helper.showPreviousHistory();
        assertEquals("mai", lines.get(0));
        assertEquals("Mail", first().getDisplayName());

        // Moving forward past the newest entry gives an empty line and clears the results.
        helper.showNextHistory();
        assertEquals("", lines.get(1));
        assertTrue(console.results.isEmpty());
    }

    @Test
    public void aTextInputCallbackTakesTheLineInsteadOfTheSearch() {
        final List<String> inputs = new ArrayList<>();
        helper.setOnTextInputCallback(new ConsoleHelper.OnTextInputCallback() {
            @Override
            public void onTextInput(String input) {
                inputs.add(input);
            }
        });
        // While the callback is set, the typed line goes to it and enter sends a newline. Nothing
        // is entered as a pipe.
        helper.onInputChanged("", "12");
        helper.onEnter();

        assertEquals("12", inputs.get(0));
        assertEquals("\n", inputs.get(1));
        assertTrue(console.entered.isEmpty());
    }

    /**
     * Takes the first result in the console's iteration order; the iterator throws when there are
     * no results.
     */
    private Pipe first() {
        return console.results.iterator().next();
    }

}
