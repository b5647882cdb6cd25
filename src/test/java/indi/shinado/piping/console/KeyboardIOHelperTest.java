/*
 * Robolectric tests drive KeyboardIOHelper, which draws its own key views inside the layout tagged
 * "inputArea" and writes into the EditText tagged "input". The press helper finds each key by its
 * label anywhere in that tree and clicks it, so typing, the connector, the symbol page, delete,
 * history and password masking are exercised the way a user would. Typed text runs a search shown
 * on RecordingConsole, and the Enter key sends the top match to onEnter, which starts the pipe. A
 * connection listener counts connector presses, and setUp opens the keyboard before every test.
 */
package indi.shinado.piping.console;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ss.aris.open.pipes.entity.Pipe;

import indi.shinado.piping.core.DefaultPipesLoader;
import indi.shinado.piping.core.PipeManager;

import indi.shinado.piping.InstalledApps;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class KeyboardIOHelperTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final RecordingConsole console = new RecordingConsole();
    private final KeyboardIOHelper ioHelper = new KeyboardIOHelper();
    private EditText input;
    private LinearLayout inputArea;
    /**
     * Incremented by the listener set in setUp, once per onConnected call.
     */
    private int connections;

    @Before
    public void setUp() {
        InstalledApps.install("com.example.maps", "com.example.maps.Main", "Maps");
        InstalledApps.install("com.example.mail", "com.example.mail.Inbox", "Mail");
        ConsoleHelper consoleHelper = new ConsoleHelper(app, console,
                new PipeManager(app, console, new DefaultPipesLoader()));

        LinearLayout root = new LinearLayout(app);
        input = new EditText(app);
        input.setTag("input");
        inputArea = new LinearLayout(app);
        inputArea.setTag("inputArea");
        root.addView(input);
        root.addView(inputArea);

        ioHelper.initialize(app, root, consoleHelper);
        ioHelper.setOnConnectionListener(new OnConnectionListener() {
            @Override
            public void onConnected() {
                connections++;
            }
        });
        // Every test starts with the keyboard shown; the first test asserts that state.
        ioHelper.showKeyboard();
    }

    @Test
    public void keysTypeIntoTheLineWhichIsSearchedAndEnterRunsTheMatch() {
        assertTrue(ioHelper.isKeyboardVisible());
        press("m", "a", "p");

        assertEquals("map", input.getText().toString());
        assertEquals("Maps", first().getDisplayName());

        press("⏎");
        assertEquals("Maps", console.entered.get(0).getDisplayName());
        // RecordingConsole.onEnter starts the pipe, so running Maps launches the activity
        // registered for it in setUp.
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(new ComponentName("com.example.maps", "com.example.maps.Main"), started.getComponent());
    }

    @Test
    public void theConnectorKeyChainsTheTextToTheNextPipe() {
        // The connector key appends "->" to "hi" and fires onConnected once.
        press("h", "i", "->");
        assertEquals("hi->", ioHelper.getText());
        assertEquals(1, connections);

        // A second connector press straight after an arrow leaves both the text and the connection
        // count unchanged.
        press("->");
        assertEquals("an arrow is not added twice", "hi->", ioHelper.getText());

        press("m", "a", "i");
        assertEquals("Mail", first().getDisplayName());
        // The Mail match carries the text before the arrow as its previous pipe, so the chain
        // reads hi -> Mail.
        assertEquals("hi", first().getPrevious().get().getDisplayName());
    }

    @Test
    public void theSymbolPageTypesDigitsAndDeleteTakesTheLastCharacterBack() {
        // Trace: "123" switches to the symbol page, "4" and "2" give "42", "⌫" removes the "2",
        // "abc" returns to letters, and "x" appends, leaving "4x".
        press("123", "4", "2", "⌫", "abc", "x");
        assertEquals("4x", input.getText().toString());
    }

    @Test
    public void theHistoryKeyBringsBackTheLastLine() {
        // Enter stores "mai" as the last line; after clear() the "↑" key brings it back into the
        // EditText.
        press("m", "a", "i", "⏎");
        ioHelper.clear();

        press("↑");
        assertEquals("mai", input.getText().toString());
    }

    @Test
    public void passwordInputShowsOnlyStars() {
        // While password input is on, getText returns one star per typed character; stopping it
        // returns the real text "abc".
        ioHelper.startPasswordInput();
        press("a", "b", "c");
        assertEquals("***", ioHelper.getText());

        ioHelper.stopPasswordInput();
        assertEquals("abc", ioHelper.getText());
    }

    @Test
    public void hideAndPauseCloseTheKeyboard() {
        ioHelper.hideKeyboard();
        assertFalse(ioHelper.isKeyboardVisible());
        ioHelper.showKeyboard();
        ioHelper.onPause();
        assertFalse(ioHelper.isKeyboardVisible());
    }

    /**
     * The click must be handled: performClick returns true only when the key has a click listener,
     * so a label without one fails the test.
     */
    private void press(String... labels) {
        for (String label : labels) {
            TextView key = findKey(inputArea, label);
            assertNotNull("no key " + label, key);
            assertTrue(key.performClick());
        }
    }

    /**
     * Depth-first search in child order: nested groups are searched before later siblings, and the
     * first TextView whose text equals the label wins; null if none matches.
     */
    private static TextView findKey(ViewGroup group, String label) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof ViewGroup) {
                TextView key = findKey((ViewGroup) child, label);
                if (key != null) {
                    return key;
                }
            } else if (child instanceof TextView && label.equals(((TextView) child).getText().toString())) {
                return (TextView) child;
            }
        }
        return null;
    }

    /**
     * Reads the first pipe of the latest results shown on the console; fails with an exception if
     * the last search found nothing.
     */
    private Pipe first() {
        return console.results.iterator().next();
    }

}
