/*
 * Implements the console's device side: shown text goes to the display view, results go to the
 * result view, and input locking and typing go to the IO helper. Permission and activity-result
 * requests share one request code, each with a single pending callback that is cleared before it
 * runs. Line, password and character waits install callbacks on the console helper, and executing
 * stays true while a line is awaited. Subclasses supply every part through the abstract create and
 * get hooks.
 */
package indi.shinado.piping.console;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ss.aris.open.console.CharacterInputCallback;
import com.ss.aris.open.console.InputCallback;
import com.ss.aris.open.console.OnEnterListener;
import com.ss.aris.open.console.SingleLineInputCallback;
import com.ss.aris.open.console.impl.DeviceConsole;
import com.ss.aris.open.console.impl.PermissionCallback;
import com.ss.aris.open.console.impl.ResultCallback;
import com.ss.aris.open.console.text.OnTextClickListener;
import com.ss.aris.open.console.text.OnTypingFinishCallback;
import com.ss.aris.open.console.text.TypingOption;
import com.ss.aris.open.pipes.BasePipe;
import com.ss.aris.open.pipes.entity.Instruction;
import com.ss.aris.open.pipes.entity.Pipe;
import com.ss.aris.open.pipes.impl.ShareIntent;
import com.ss.aris.open.results.IResultView;
import com.ss.common.base.BaseActivity;

import indi.shinado.piping.addons.folder.AbsDeskMenu;
import indi.shinado.piping.console.base.IDisplayView;
import indi.shinado.piping.core.PipeManager;
import indi.shinado.piping.pipes.IPipesLoader;
import indi.shinado.piping.settings.InternalConfigs;
import indi.shinado.piping.widgets.BaseWidgetsProvider;

import java.util.Collection;

import org.greenrobot.eventbus.EventBus;

/**
 * The console as an activity. It puts the parts together in this order: the content layout, the
 * pipes, the input helper, the display, the results, the keyboard, the desk menu; then
 * initialize() and, when that succeeds, startUp(). Typed lines go to the console helper, which
 * searches them and hands the results back; Enter runs the chosen pipe here.
 */
public abstract class DefaultLauncher extends BaseActivity implements DeviceConsole, OnConnectionListener {

    /**
     * Used for both permission requests and activity results. Each kind keeps one pending
     * callback, so a new request replaces the callback of an earlier one that has not answered.
     */
    private static final int REQUEST_CODE = 1001;

    protected InternalConfigs config;
    protected PipeManager pipeManager;
    protected ConsoleHelper consoleHelper;
    protected IOHelper ioHelper;
    protected IDisplayView displayView;
    protected IResultView resultView;
    protected AbsDeskMenu deskMenu;
    protected Ticker ticker;
    /**
     * True while waitForSingleLineInput awaits a line; cleared when the line arrives or on
     * intercept.
     */
    protected boolean executing = false;
    /**
     * Set once at creation from the lock-when-off setting; any value above 0 enables it.
     */
    protected boolean lockEnabled = false;

    private final Handler handler = new Handler();
    private PermissionCallback permissionCallback;
    private ResultCallback resultCallback;

    /**
     * A pipe's output is typed into the display like any other console input.
     */
    private final BasePipe.OutputCallback outputCallback = new BasePipe.OutputCallback() {
        @Override
        public void onOutput(String output) {
            input(output);
        }
    };

    protected abstract void setContentLayout();

    protected abstract IPipesLoader createPipesLoader();

    protected abstract IDisplayView createDisplayView();

    protected abstract IResultView createResultView();

    protected abstract IOHelper createIOHelper();

    protected abstract AbsDeskMenu createDeskMenu(boolean isFolderEnabled, boolean isDrawerEnabled);

    protected abstract BaseWidgetsProvider getWidgetsProvider();

    protected abstract ViewGroup getSelectionsContainer();

    protected abstract TextView getInputDisplayView();

    /**
     * @return whether the console may start
     */
    protected abstract boolean initialize();

    protected abstract void startUp();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        config = new InternalConfigs(this);
        lockEnabled = config.getLockWhenOff() > 0;
        setContentLayout();
        // The activity's content frame. The parts created below look for their views inside it, so
        // setContentLayout has to run first.
        View root = findViewById(android.R.id.content);

        // The console helper searches through the manager, so the manager is created first.
        pipeManager = new PipeManager(this, this, createPipesLoader());
        consoleHelper = new ConsoleHelper(this, this, pipeManager);

        displayView = createDisplayView();
        displayView.init(this, this, getWidgetsProvider(), pipeManager, root);
        resultView = createResultView();
        resultView.setup(this, this, consoleHelper, getSelectionsContainer());

        ioHelper = createIOHelper();
        ioHelper.initialize(this, root, consoleHelper);
        ticker = new Ticker(this);
        // The layout must hold a TextView tagged "input", or the call below fails on null. Each
        // change to its text refreshes the ticker.
        TextView inputField = root.findViewWithTag("input");
        inputField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                ticker.refresh();
            }
        });

        deskMenu = createDeskMenu(config.isDrawerEnabled(), config.isDrawerSlidable());
        deskMenu.setTextSize(config.getTextSize());
        deskMenu.setIconSize(config.getFolderIconSize());
        deskMenu.setEditable(config.isShowDrawerLabel());
        // Drawer position 0 puts the drawer on the right; any other value passes false.
        deskMenu.setDrawerOnRight(config.getDrawerPosition() == 0);

        // Registered before initialize, so events posted during start-up reach this activity;
        // onDestroy unregisters it.
        EventBus.getDefault().register(this);
        // When initialize returns false, the ticker is not refreshed and startUp never runs.
        if (initialize()) {
            ticker.refresh();
            startUp();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        displayView.onResume();
        // Read on every resume, so a change to the setting takes effect the next time the activity
        // comes back.
        if (config.isShowKeyboardOnResume()) {
            showInputMethod();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        displayView.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // Drops every runnable still queued by runDelayed, so none of them runs after the activity
        // is gone.
        handler.removeCallbacksAndMessages(null);
    }

    public PipeManager getPipeManager() {
        return pipeManager;
    }

    /**
     * Posts to the handler made along with the activity; the delay is in milliseconds.
     */
    public void runDelayed(Runnable runnable, long delay) {
        handler.postDelayed(runnable, delay);
    }

    //////////Console//////////

    @Override
    public void input(String text) {
        input(text, null, null, null);
    }

    @Override
    public void input(String text, OnTypingFinishCallback callback, TypingOption option, OnTextClickListener listener) {
        displayView.input(text, callback, option, listener);
        // Every input scrolls the display to its end.
        displayView.scrollToBottom();
    }

    public void inputWithCallback(String text, OnTypingFinishCallback callback) {
        input(text, callback, new TypingOption(), null);
    }

    @Override
    public void display(String text) {
        display(text, null);
    }

    @Override
    public void display(String text, Pipe pipe) {
        displayView.display(text, pipe);
    }

    @Override
    public BasePipe.OutputCallback getOutputCallback() {
        return outputCallback;
    }

    @Override
    public void blockInput() {
        ioHelper.lockInput();
    }

    @Override
    public void releaseInput() {
        ioHelper.unlockInput();
    }

    @Override
    public String getLastInput(int depth) {
        // ConsoleHelper.getLastText asks with depth 0.
        return displayView.getDisplayedText(depth);
    }

    @Override
    public void requestPermission(String[] permissions, PermissionCallback callback) {
        // Only one request can be pending; a second request made before the first answers takes
        // over its callback.
        permissionCallback = callback;
        ActivityCompat.requestPermissions(this, permissions, REQUEST_CODE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_CODE && permissionCallback != null) {
            // Granted only when there is at least one result and every result is granted, so an
            // empty array, as on a cancelled request, counts as denied. rationale is true when any
            // one of the permissions should show a rationale.
            boolean granted = grantResults.length > 0;
            for (int result : grantResults) {
                granted &= result == PackageManager.PERMISSION_GRANTED;
            }
            boolean rationale = false;
            for (String permission : permissions) {
                rationale |= ActivityCompat.shouldShowRequestPermissionRationale(this, permission);
            }
            // Cleared before the call, so a new request made from inside the callback is not wiped
            // out afterwards.
            PermissionCallback callback = permissionCallback;
            permissionCallback = null;
            callback.onPermissionResult(granted, rationale);
        }
    }

    @Override
    public void requestResult(Intent intent, ResultCallback callback) {
        resultCallback = callback;
        startActivityForResult(intent, REQUEST_CODE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE && resultCallback != null) {
            // Cleared before the call for the same reason as the permission callback. Results with
            // any other request code go only to the superclass.
            ResultCallback callback = resultCallback;
            resultCallback = null;
            callback.onActivityResult(resultCode, data);
        }
    }

    /**
     * The next line entered goes to the callback instead of being run; until then the console is
     * executing, and Back gives up waiting.
     */
    @Override
    public void waitForSingleLineInput(final SingleLineInputCallback callback, boolean multipleLine) {
        executing = true;
        // Replaces any earlier text callback. Each change arrives as the whole line, so line keeps
        // the latest text; "\n" from Enter ends the wait.
        consoleHelper.setOnTextInputCallback(new ConsoleHelper.OnTextInputCallback() {
            private String line = "";

            @Override
            public void onTextInput(String input) {
                if (!"\n".equals(input)) {
                    line = input;
                } else {
                    // The callback is removed and the input cleared before the caller hears the
                    // line, so the caller can wait again at once, as the password confirmation
                    // does.
                    consoleHelper.removeTextInputCallback();
                    ioHelper.clear();
                    executing = false;
                    callback.onUserInput(line);
                }
            }
        });
    }

    /**
     * As a single line, shown as stars; with needConfirm it is asked twice and must match.
     */
    @Override
    public void waitForPasswordInput(final SingleLineInputCallback callback, final boolean needConfirm) {
        // Star display starts here and stops only when a password is accepted, or on intercept.
        // After a mismatch, both lines are asked for again.
        ioHelper.startPasswordInput();
        waitForSingleLineInput(new SingleLineInputCallback() {
            @Override
            public void onUserInput(final String first) {
                if (!needConfirm) {
                    ioHelper.stopPasswordInput();
                    callback.onUserInput(first);
                    return;
                }
                waitForSingleLineInput(new SingleLineInputCallback() {
                    @Override
                    public void onUserInput(String second) {
                        // For example, "abc" then "abd" differ: the message is shown and the whole
                        // two-line entry starts over.
                        if (first.equals(second)) {
                            ioHelper.stopPasswordInput();
                            callback.onUserInput(first);
                        } else {
                            input("Passwords differ. Please try again. ");
                            waitForPasswordInput(callback, true);
                        }
                    }
                }, false);
            }
        }, false);
    }

    @Override
    public void waitForCharacterInput(final CharacterInputCallback callback) {
        // A one-shot listener that removes itself on the first character. onCharTyped loops over a
        // copy of the list, so removing it during the call is allowed.
        consoleHelper.addInputCallback(new InputCallback() {
            @Override
            public void onInput(String character) {
                consoleHelper.removeInputCallback(this);
                callback.onCharacterInput(character);
            }
        });
    }

    /**
     * Types the script into the input line and presses Enter.
     */
    @Override
    public void runScript(String script, final OnEnterListener listener) {
        OnTypingFinishCallback enter = new OnTypingFinishCallback() {
            @Override
            public void onTypingFinished() {
                consoleHelper.onEnter();
                if (listener != null) {
                    listener.onEnter();
                }
            }
        };
        ioHelper.typeText(script, enter);
        // Without the connector, Enter is pressed right after typeText is called rather than by
        // the typing callback.
        if (!script.contains(Instruction.CONNECTOR)) {
            enter.onTypingFinished();
        }
    }

    @Override
    public void intercept() {
        // Ends any wait: clears executing, leaves star display and unlocks the input.
        executing = false;
        ioHelper.stopPasswordInput();
        ioHelper.unlockInput();
    }

    @Override
    public void shareIntentByScript(String pri) {
        startActivity(ShareIntent.from(pri).toIntent());
    }

    //////////DeviceConsole//////////

    @Override
    public void displayResult(Collection<Pipe> pipes, Instruction input, int selected) {
        // Null or empty results clear the result view; otherwise selected is passed on with them.
        if (pipes == null || pipes.isEmpty()) {
            resultView.clear();
        } else {
            resultView.displayResult(pipes, selected);
        }
    }

    /**
     * Runs the pipe chosen by Enter (nothing when null) and empties the input line.
     */
    @Override
    public void onEnter(Pipe pipe) {
        // The line and results are cleared even when pipe is null, so Enter with no match just
        // empties the line.
        ioHelper.clear();
        resultView.clear();
        if (pipe != null) {
            pipe.startExecution();
        }
    }

    /**
     * Left empty; nothing happens on connection here.
     */
    @Override
    public void onConnected() {
    }
}
