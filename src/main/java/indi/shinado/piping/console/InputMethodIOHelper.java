/*
 * Feeds console input from the system input method through one EditText tagged "input". initialize
 * wires three listeners: a TextWatcher that turns a typed separator into "->" and reports each
 * change to ConsoleHelper, an editor-action listener that submits on Go or Done, and a history
 * listener that loads recalled commands into the field. typeText replays a "->" chain from a
 * worker thread, posting every edit to a Handler bound to the initializing thread. The flags
 * typingInProgress and skipNextChange decide which edits reach ConsoleHelper.
 */
package indi.shinado.piping.console;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.ss.aris.open.console.text.OnTypingFinishCallback;

import indi.shinado.piping.pipes.ExecuteAnalysisHelper;
import indi.shinado.piping.settings.InternalConfigs;

import java.lang.ref.WeakReference;

public class InputMethodIOHelper implements IOHelper {
    private ConsoleHelper consoleHelper;
    private EditText inputField;
    private InputMethodManager inputMethodManager;
    private InternalConfigs configs;
    private OnConnectionListener connectionListener;
    private InputTextHandler handler;
    private Context context;
    /**
     * Gates only the onInputChanged report; onCharTyped is sent either way.
     */
    private boolean recordEnabled = true;
    /**
     * While true, the watcher and the editor-action listener return early. suspend and lockInput
     * set it, and only unlockInput clears it.
     */
    private boolean typingInProgress = false;
    private boolean passwordMask = false;
    private HandlerHelper handlerHelper = new HandlerHelper();
    /**
     * A one-shot skip consumed by the next watcher pass that gets past the typingInProgress check.
     * If clear runs while input is locked, the flag survives and swallows the first change after
     * unlockInput.
     */
    private boolean skipNextChange = false;

    private void logDebug(String msg){
        Log.d(getClass().getSimpleName(), msg);
    }

    private HandlerHelper getHandlerHelper() {
        return handlerHelper;
    }

    @Override
    public void suspend() {
        // The flag does the blocking; the NO_OP message triggers no work.
        typingInProgress = true;
        if (handler != null) {
            handler.obtainMessage(InputTextHandler.NO_OP).sendToTarget();
        }
    }

    /**
     * Either "." or empty, chosen once in initialize from InternalConfigs; when it is empty, no
     * typed character is converted.
     */
    private String separator;

    @Override
    public void initialize(Context context, View view, ConsoleHelper consoleHelper) {
        this.context = context;
        this.consoleHelper = consoleHelper;

        configs = new InternalConfigs(context);
        separator = configs.isDotAsConnection() ? "." : "";

        // The root view must hold an EditText with this tag, because every other method
        // dereferences the field.
        inputField = view.findViewWithTag("input");

        View btnConnect = view.findViewWithTag("connect");
        if (btnConnect != null) {
            // Without a separator, the button is the way to insert "->". With the dot separator,
            // typing "." does that, so the button is hidden.
            if (separator.isEmpty()) {
                btnConnect.setOnClickListener(new View.OnClickListener() {
                    @SuppressLint("SetTextI18n")
                    @Override
                    public void onClick(View view) {
                        insertArrow();
                    }
                });
            } else {
                btnConnect.setVisibility(View.GONE);
            }
        }

        // Handler's no-argument constructor binds to the calling thread's Looper, so initialize
        // must run on the UI thread for typeText's posted appends to reach the view on its own
        // thread.
        handler = new InputTextHandler(this);

        inputMethodManager = (InputMethodManager) this.context.getSystemService(Context.INPUT_METHOD_SERVICE);

        inputField.addTextChangedListener(new TextWatcher() {
            private String previousText;
            private boolean selfEdit;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // selfEdit is set just before the watcher's own setText, so the nested call keeps
                // previousText as the text before the dot was typed.
                if (!selfEdit) { // 忽略自身修改的记录
                    previousText = s.toString();
                    logDebug("before: " + previousText);
                }else{
                    selfEdit = false;
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (typingInProgress) {
                    return;
                }

                if(skipNextChange){
                    skipNextChange = false;
                    return;
                }

                String currentText = s.toString();
                logDebug("after: " + currentText);

                // Example: previousText "abc" and a typed "." give "abc.", which becomes "abc->".
                // The nested pass then reports onInputChanged("abc", "abc->"). replace converts
                // every dot, not only the last one.
                if (!separator.isEmpty() && currentText.endsWith(separator)) {
                    // 替换分隔符
                    String newText = currentText.replace(separator, "->");
                    selfEdit = true; //修改inputField后，会递归回调该方法，为避免混乱，使用标志做一次性限制。
                    inputField.setText(newText);
                } else {
                    // 将光标移到末尾
                    inputField.setSelection(currentText.length());

                    if(recordEnabled) {
                        // previousText is null before the first recorded change, so that change
                        // reports an empty old value.
                        consoleHelper.onInputChanged(previousText == null ? "" : previousText, currentText);
                    }

                    if(!currentText.isEmpty()) {
                        // Sends only the last character as a string, so "ls" sends "s". An empty
                        // field sends nothing.
                        consoleHelper.onCharTyped(currentText.charAt(currentText.length() - 1) + "");
                    }
                }
            }
        });

        inputField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Returning true while locked consumes the action, so nothing else handles it.
                if (typingInProgress) {
                    return true;
                }
                boolean handled = false;
                // Only Go and Done submit. Other action ids return false and are left to default
                // handling.
                if (actionId == EditorInfo.IME_ACTION_GO
                        || actionId == EditorInfo.IME_ACTION_DONE) {
                    configs.resetClickOnResult();
                    ExecuteAnalysisHelper.reportExecution(context, "Enter");
                    handled = true;
                    consoleHelper.onEnter();
                }
                return handled;
            }
        });

        consoleHelper.setOnHistoryListener(new ConsoleHelper.OnHistoryListener() {
            @Override
            public void onHistorySelected(String cmd) {
                // No skipNextChange is set here, so the watcher reports the recalled command like
                // typed text.
                inputField.setText(cmd);
                inputField.setSelection(inputField.getText().toString().length());
            }
        });
    }

    @Override
    public void setOnConnectionListener(OnConnectionListener listener) {
        this.connectionListener = listener;
    }

    // 输入文字
    @Override
    public void typeText(final String input, final OnTypingFinishCallback callback) {
        logDebug("input:" + input);

        // This clear runs on the caller's thread before the worker starts, and the watcher sees it
        // unless a flag blocks it.
        inputField.setText("");
        // 使用Handler处理UI更新
        final String[] parts = input.split("->");
        // Example: "apps->open" splits into "apps" and "open". The worker posts "apps", sleeps 800
        // ms, posts "->", posts "open", sleeps 800 ms, then posts the callback, about 1.6 s in
        // all. split drops trailing empty pieces, so "apps->" replays as "apps".
        new Thread() {
            @Override public void run() {super.run();
                int i = 0;
                for (final String part : parts) {
                    i++;
                    //使用handler异步处理ui更新
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            logDebug("append: " + part);
                            inputField.append(part);
                        }
                    });
                    try {
                        // An interrupt only prints the trace; the loop goes on to the next piece.
                        sleep(800);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    // i counts from 1, so arrows fall between pieces and never after the last one.
                    if (i != parts.length) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                inputField.append("->");
                            }
                        });
                    } else {
                        logDebug("input finished: ");
                        if (callback != null) {
                            // on the main thread, after the last append
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    callback.onTypingFinished();
                                }
                            });
                        }
                    }
                }
            }
        }.start();
    }

    @Override
    public void showKeyboard() {
        inputField.requestFocus();
        // Focus is requested first because the input method serves the focused view; SHOW_IMPLICIT
        // asks for the keyboard without forcing it.
        inputMethodManager.showSoftInput(inputField, InputMethodManager.SHOW_IMPLICIT);
    }

    @Override
    public void lockInput() {
        // The flag takes effect at once. The field is disabled later, when the Handler processes
        // DISABLE_INPUT.
        typingInProgress = true;
        if (handler != null) {
            handler.obtainMessage(InputTextHandler.DISABLE_INPUT).sendToTarget();
        }
    }

    @Override
    public void unlockInput() {
        typingInProgress = false;
        if (handler != null) {
            handler.obtainMessage(InputTextHandler.ENABLE_INPUT).sendToTarget();
        }
    }

    @Override
    public void clear() {
        // Set before setText, so the watcher skips the emptied field and ConsoleHelper sees no
        // change.
        skipNextChange = true;
        inputField.setText("");
    }

    @Override
    public void startPasswordInput() {
        passwordMask = true;
    }

    @Override
    public void stopPasswordInput() {
        passwordMask = false;
    }

    @Override
    public String getText() {
        // Masks by length only, so "pass" reads as "****" while the field keeps the real text.
        if (passwordMask) {
            int len = inputField.getText().toString().length();
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < len; i++) {
                sb.append("*");
            }
            return sb.toString();
        }
        return inputField.getText().toString();
    }

    @Override
    public void insertArrow() {
        String value = inputField.getText().toString();
        // With an empty field, the last console text becomes the left side of the connection. It
        // is sent to ConsoleHelper.input, the field shows just "->", and the listener fires. With
        // no last text, nothing happens.
        if (value.isEmpty()) {
            String lastText = consoleHelper.getLastText();
            if (!lastText.isEmpty()) {
                consoleHelper.input(lastText, "Last Text");
                inputField.setText("");
                inputField.setText("->");
                if (connectionListener != null) {
                    connectionListener.onConnected();
                }
            }
        } else if (!value.endsWith("->")) {
            // Example: "ls" becomes "ls->" and the listener fires. Text already ending in "->" is
            // left alone.
            inputField.setText(value + "->");
            if (connectionListener != null) {
                connectionListener.onConnected();
            }
        }
    }

    @Override
    public void hideKeyboard() {
        inputField.clearFocus();
        inputMethodManager.hideSoftInputFromWindow(inputField.getWindowToken(), 0);
    }

    @Override
    public boolean isCustomKeyboard() {
        return false;
    }

    @Override
    public void onPause() {
        hideKeyboard();
    }

    @Override
    public void setInputHidden(boolean hidden) {
        // INVISIBLE keeps the field's space in the layout.
        inputField.setVisibility(hidden ? View.INVISIBLE : View.VISIBLE);
    }

    // 使用Handler处理UI更新的辅助类
    private static class InputTextHandler extends Handler {
        /**
         * Message codes for this static Handler. It reaches the helper only through a
         * WeakReference and forwards each code to the matching HandlerHelper method; unknown codes
         * are ignored.
         */
        static final int NO_OP = 1;
        static final int ENABLE_INPUT = 2;
        static final int DISABLE_INPUT = 3;
        private WeakReference<InputMethodIOHelper> helperRef;


        InputTextHandler(InputMethodIOHelper helper) {
            helperRef = new WeakReference<>(helper);
        }

        @Override
        public void handleMessage(Message msg) {
            HandlerHelper helper = helperRef.get().getHandlerHelper();
            switch (msg.what) {
                case NO_OP:
                    helper.noOp();
                    break;
                case ENABLE_INPUT:
                    helper.enableInput();
                    break;
                case DISABLE_INPUT:
                    helper.disableInput();
                    break;
            }
        }
    }

    /**
     * Inner class so its methods reach the outer inputField. They run from handleMessage on the
     * Handler's thread.
     */
    private class HandlerHelper {

        private void noOp() {

        }

        private void enableInput() {
            // setFocusableInTouchMode(true) also makes the view focusable again, undoing
            // disableInput.
            if (inputField != null) {
                inputField.setEnabled(true);
                inputField.setFocusableInTouchMode(true);
                // back to the layout's text input
                inputField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
            }
        }

        private void disableInput() {
            if (inputField != null) {
                inputField.setEnabled(false);
                inputField.setFocusable(false);
                // 防止用户点击
                inputField.setInputType(InputType.TYPE_NULL);
            }
        }

    }
}
