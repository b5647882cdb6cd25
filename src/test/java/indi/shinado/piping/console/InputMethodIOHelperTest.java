/*
 * Robolectric tests drive InputMethodIOHelper through a single EditText tagged "input" inside a
 * bare LinearLayout. Its ConsoleHelper is backed by a RecordingConsole and a PipeManager with the
 * default pipes. Changing the text runs a search whose results the console records, and editor
 * actions decide whether the top match reaches the console's onEnter. Locking and unlocking input
 * is checked through the view's input type, and keyboard visibility through the shadow
 * InputMethodManager. JUnit builds a new instance per test, so every test starts from fresh fields
 * and a fresh helper.
 */
package indi.shinado.piping.console;

import android.app.Application;
import android.content.Context;
import android.os.Looper;
import android.text.InputType;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;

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
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class InputMethodIOHelperTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final RecordingConsole console = new RecordingConsole();
    private final InputMethodIOHelper ioHelper = new InputMethodIOHelper();
    private EditText input;

    @Before
    public void setUp() {
        // Two apps are registered so that the searches below have "Maps" and "Mail" to match.
        InstalledApps.install("com.example.maps", "com.example.maps.Main", "Maps");
        InstalledApps.install("com.example.mail", "com.example.mail.Inbox", "Mail");
        ConsoleHelper consoleHelper = new ConsoleHelper(app, console,
                new PipeManager(app, console, new DefaultPipesLoader()));

        LinearLayout root = new LinearLayout(app);
        input = new EditText(app);
        // root holds no other view, so the helper can only pick up this EditText, which the
        // assertions then inspect.
        input.setTag("input");
        root.addView(input);
        ioHelper.initialize(app, root, consoleHelper);
    }

    @Test
    public void theImeActionsDoneAndGoRunTheMatchAsEnter() {
        // Setting text alone runs the search: the console already shows "Maps" first before any
        // editor action.
        input.setText("map");
        assertEquals("Maps", console.results.iterator().next().getDisplayName());
        input.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals("Maps", console.entered.get(0).getDisplayName());

        // clear() resets the line between the two runs, so "mai" matches Mail on its own, and Mail
        // is recorded as the second entry.
        ioHelper.clear();
        input.setText("mai");
        input.onEditorAction(EditorInfo.IME_ACTION_GO);
        assertEquals("Mail", console.entered.get(1).getDisplayName());
    }

    @Test
    public void otherImeActionsAndLockedInputRunNothing() {
        input.setText("map");
        // IME_ACTION_SEARCH is not treated as Enter, and after lockInput even IME_ACTION_DONE is
        // ignored, so nothing reaches onEnter.
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        ioHelper.lockInput();
        input.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertTrue(console.entered.isEmpty());
    }

    @Test
    public void unlockedInputTakesTextAgain() {
        ioHelper.lockInput();
        ioHelper.unlockInput();
        // Idling the main looper runs anything unlockInput queued on the main thread before the
        // check; the mask keeps only the class bits of the input type.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(InputType.TYPE_CLASS_TEXT, input.getInputType() & InputType.TYPE_MASK_CLASS);
    }

    @Test
    public void hidingTheKeyboardNeverOpensIt() {
        InputMethodManager imm = (InputMethodManager) app.getSystemService(Context.INPUT_METHOD_SERVICE);
        ioHelper.showKeyboard();
        assertTrue(shadowOf(imm).isSoftInputVisible());
        ioHelper.hideKeyboard();
        assertFalse(shadowOf(imm).isSoftInputVisible());

        // onPause with the keyboard already hidden must leave it hidden rather than toggle it
        // open.
        ioHelper.onPause();
        assertFalse(shadowOf(imm).isSoftInputVisible());
    }

}
