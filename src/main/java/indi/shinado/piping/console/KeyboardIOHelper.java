/*
 * Feeds console input from an in-app KeyboardManage keyboard into an EditText kept unfocusable, so
 * the system input method never opens. initialize builds the keyboard inside the "inputArea"
 * layout and maps its action keys to Enter, arrow insertion and history steps. It also installs a
 * TextWatcher that turns a typed separator into "->" and reports lower-cased changes to
 * ConsoleHelper. A theme loader must be set before initialize to style the keyboard. typeText
 * replays a "->" chain through a Handler or passes plain input straight to the console.
 */
package indi.shinado.piping.console;

import android.content.Context;
import android.graphics.Typeface;
import android.inputmethodservice.Keyboard;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.talsavia.piping.keyboard.KeyboardManage;
import com.talsavia.piping.keyboard.theme.KeyStyle;
import com.talsavia.piping.keyboard.theme.KeyboardThemeLoader;
import com.ss.aris.open.console.text.OnTypingFinishCallback;

import indi.shinado.piping.pipes.ExecuteAnalysisHelper;
import indi.shinado.piping.settings.InternalConfigs;

import java.lang.ref.WeakReference;

public class KeyboardIOHelper implements IOHelper, IOHelper.Configurable {
    private ConsoleHelper consoleHelper;
    private KeyboardManage keyboard;
    private EditText inputField;
    private InternalConfigs configs;
    private OnConnectionListener connectionListener;
    private KeyboardThemeLoader themeLoader;
    private InputTextHandler handler;
    private boolean recordEnabled = true;
    /**
     * While true, the watcher and the action keys do nothing. suspend and lockInput set it, and
     * only unlockInput clears it.
     */
    private boolean typingInProgress = false;
    private boolean passwordMask = false;
    private HandlerHelper handlerHelper = new HandlerHelper();
    /**
     * A one-shot skip set by clear and by history recall. A pass cut short by typingInProgress
     * leaves it set for a later change.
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
        // NO_OP triggers no work; the flag alone blocks input.
        typingInProgress = true;
        if (handler != null) {
            handler.obtainMessage(InputTextHandler.NO_OP).sendToTarget();
        }
    }

    @Override
    public void setKeyStyle(int keyBackground, int keyTextColor, int keyRippleColor) {
        // Calls made before initialize are dropped because the keyboard does not exist yet. Only
        // the three colours are passed; the other KeyStyle arguments stay null and zero.
        if (keyboard != null) {
            keyboard.setKeyStyle(new KeyStyle(keyBackground, keyTextColor, keyRippleColor, null, 0, 0));
        }
    }

    private String separator;

    @Override
    public void initialize(Context context, View view, ConsoleHelper consoleHelper) {
        this.consoleHelper = consoleHelper;
        configs = new InternalConfigs(context);

        // "." or empty, from InternalConfigs. The arrow key stays available either way.
        separator = configs.isDotAsConnection() ? "." : "";

        // 初始化输入框
        inputField = view.findViewWithTag("input");

        // 禁用系统软键盘
        inputField.setEnabled(false);
        // Disabled, unfocusable and TYPE_NULL together keep the system input method off the field,
        // and showKeyboard attaches the custom keyboard to it instead.
        inputField.setFocusable(false);
        inputField.setInputType(InputType.TYPE_NULL);

        // 隐藏连接按钮
        View btnConnect = view.findViewWithTag("connect");
        if (btnConnect != null) {
            // The keyboard's connect key takes over from this button, so it is hidden whatever the
            // separator.
            btnConnect.setVisibility(View.GONE);
        }

        // 初始化自定义键盘
        keyboard = new KeyboardManage(
                context,
                (LinearLayout) view.findViewWithTag("inputArea"),
                null
        ).setActionKeyListener(new KeyboardManage.ActionKeyListener() {
            @Override
            public void onActionKey(int code) {
                // Action keys are ignored while locked. Done resets click-on-result, records
                // "Enter" and runs the command. Connect inserts "->". The history keys step
                // backward and forward through ConsoleHelper's history, and other codes do
                // nothing.
                if (typingInProgress) {
                    return;
                }

                if (code == Keyboard.KEYCODE_DONE) {
                    configs.resetClickOnResult();
                    ExecuteAnalysisHelper.reportExecution(context, "Enter");
                    consoleHelper.onEnter();
                } else if (code == KeyboardManage.KEYCODE_CONNECT) {
                    insertArrow();
                } else if (code == KeyboardManage.KEYCODE_HISTORY_UP) {
                    consoleHelper.showPreviousHistory();
                } else if (code == KeyboardManage.KEYCODE_HISTORY_DOWN) {
                    consoleHelper.showNextHistory();
                }
            }
        });

        // 应用主题设置
        if (themeLoader != null) {
            // The theme applies only if setThemeLoader ran earlier; a later setThemeLoader just
            // stores the loader.
            keyboard.setKeyStyle(themeLoader.getKeyStyle());
            keyboard.setBackground(themeLoader.getBackgroundDrawable());
            keyboard.setKeyDrawables(themeLoader.loadKeyDrawables());
            keyboard.setTypeface(themeLoader.loadTypeface());
        }

        // The vibration setting is read once here, so later config changes need another
        // initialize.
        keyboard.setVibration(configs.getKeyboardVibration());

        // Bound to the calling thread's Looper, so initialize must run on the UI thread for posted
        // appends to reach the view there.
        handler = new InputTextHandler(this);

        inputField.addTextChangedListener(new TextWatcher() {
            private String previousText;
            private boolean selfEdit;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // The skip keeps previousText as the pre-dot text while the watcher rewrites the
                // field itself.
                if (!selfEdit) {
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

                // Example: "abc." becomes "abc->". The nested pass reports onInputChanged("abc",
                // "abc->"). Every dot is replaced, not just the last one.
                if (!separator.isEmpty() && currentText.endsWith(separator)) {
                    // 替换分隔符
                    String newText = currentText.replace(separator, "->");
                    selfEdit = true; //修改inputField后，会递归回调该方法，为避免混乱，使用标志做一次性限制。
                    inputField.setText(newText);
                } else {
                    // 将光标移到末尾
                    inputField.setSelection(currentText.length());

                    if(recordEnabled) {
                        // Both sides are lower-cased, so typing "Ls" reports "ls". onCharTyped
                        // below still gets the original case, here "s".
                        consoleHelper.onInputChanged(previousText == null ? "" : previousText.toLowerCase(), currentText.toLowerCase());
                    }

                    if(!currentText.isEmpty()) {
                        consoleHelper.onCharTyped(currentText.charAt(currentText.length() - 1) + "");
                    }
                }
            }
        });


        consoleHelper.setOnHistoryListener(new ConsoleHelper.OnHistoryListener() {
            @Override
            public void onHistorySelected(String cmd) {
                // Skips the watcher for the recalled command, so ConsoleHelper gets neither
                // onInputChanged nor onCharTyped for it.
                skipNextChange = true;
                inputField.setText(cmd);
                inputField.setSelection(inputField.getText().toString().length());
            }
        });
    }

    @Override
    public void setTypeface(Typeface typeface) {
        if (keyboard != null) {
            keyboard.setTypeface(typeface);
        }
    }

    @Override
    public void setThemeLoader(KeyboardThemeLoader themeLoader) {
        this.themeLoader = themeLoader;
    }

    @Override
    public void setOnConnectionListener(OnConnectionListener listener) {
        this.connectionListener = listener;
    }

    @Override
    public void typeText(final String input, final OnTypingFinishCallback callback) {
        logDebug("input:" + input);
        // Only a "->" chain is replayed. Example: "apps->open" appends "apps", waits 800 ms,
        // appends "->" and "open", waits 800 ms, then posts the callback on the Handler's thread.
        // Trailing empty pieces are dropped by split.
        if(input.contains("->")){
            inputField.setText("");
            // 使用Handler处理UI更新
            final String[] parts = input.split("->");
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
                            // An interrupt only prints the trace and the loop continues.
                            sleep(800);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        if (i != parts.length) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    inputField.append("->");
                                }
                            });
                        } else {
                            logDebug("input finished: ");
                            if(callback != null) {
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
        }else{
            // Plain input is handed to ConsoleHelper.input under "Input" at once and the field is
            // emptied; the callback is not invoked on this path.
            inputField.setText("");
            consoleHelper.input(input, "Input");
        }
    }

    @Override
    public void showKeyboard() {
        // Attaches the custom keyboard to inputField in letter mode, with Done as its action key.
        keyboard.show(inputField, EditorInfo.IME_ACTION_DONE, KeyboardManage.MODE_LETTERS, true);
    }

    @Override
    public void lockInput() {
        // The flag blocks input at once; DISABLE_INPUT later hides the custom keyboard.
        typingInProgress = true;
        if (handler != null) {
            handler.obtainMessage(InputTextHandler.DISABLE_INPUT).sendToTarget();
        }
    }

    @Override
    public void unlockInput() {
        // ENABLE_INPUT re-enables the custom keyboard when the Handler runs it. The EditText
        // itself stays disabled.
        typingInProgress = false;
        if (handler != null) {
            handler.obtainMessage(InputTextHandler.ENABLE_INPUT).sendToTarget();
        }
    }

    @Override
    public void clear() {
        // Set first so the emptied field is not reported to ConsoleHelper.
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
        // Masks by length only, so "pass" reads as "****".
        if (passwordMask) {
            int len = inputField.getText().toString().length();
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < len; i++) {
                sb.append("*");
            }
            return sb.toString();
        } else {
            return inputField.getText().toString();
        }
    }

    @Override
    public void insertArrow() {
        String value = inputField.getText().toString();
        // With an empty field, the last console text is sent to ConsoleHelper.input and the field
        // shows "->". With no last text, nothing happens.
        if (value.isEmpty()) {
            String lastText = consoleHelper.getLastText();
            if (!lastText.isEmpty()) {
                consoleHelper.input(lastText, "Last Text");
                inputField.setText("->");
                if (connectionListener != null) {
                    connectionListener.onConnected();
                }
            }
        } else if (!value.endsWith("->")) {
            // append keeps the existing text, so "ls" becomes "ls->". Text already ending in "->"
            // is left alone.
            inputField.append("->");
            if (connectionListener != null) {
                connectionListener.onConnected();
            }
        }
    }

    @Override
    public void hideKeyboard() {
        keyboard.hide();
    }

    @Override
    public boolean isCustomKeyboard() {
        // True marks the in-app keyboard, whose show and hide replace the system input method's.
        return true;
    }

    @Override
    public void onPause() {
        hideKeyboard();
    }

    @Override
    public void setInputHidden(boolean hidden) {
        inputField.setVisibility(hidden ? View.INVISIBLE : View.VISIBLE);
    }

    public boolean isKeyboardVisible() {
        // Needs initialize first, since the keyboard is created there.
        return keyboard.isShowing();
    }

    private static class InputTextHandler extends Handler {
        /**
         * Message codes for this static Handler. It holds the helper through a WeakReference and
         * maps each code to a HandlerHelper method; unknown codes are ignored.
         */
        static final int NO_OP = 1;
        static final int ENABLE_INPUT = 2;
        static final int DISABLE_INPUT = 3;
        private WeakReference<KeyboardIOHelper> helperRef;

        InputTextHandler(KeyboardIOHelper helper) {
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
     * Runs on the Handler's thread and acts on the custom keyboard rather than the EditText.
     */
    private class HandlerHelper {
        private void noOp() {
            // No operation
        }

        private void enableInput() {
            if (inputField != null) {
                keyboard.enable();
            }
        }

        private void disableInput() {
            if (inputField != null) {
                keyboard.hide();
            }
        }
    }
}
