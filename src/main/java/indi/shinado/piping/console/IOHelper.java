/*
 * Defines the console input contract: initialize binds an implementation to a root view and a
 * ConsoleHelper, after which callers type text, lock or unlock input, clear it, mask passwords and
 * show or hide a keyboard. Configurable lets a styled keyboard take key colours, a typeface and a
 * theme loader.
 */
package indi.shinado.piping.console;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;

import com.talsavia.piping.keyboard.theme.KeyboardThemeLoader;
import com.ss.aris.open.console.text.OnTypingFinishCallback;

public interface IOHelper {

    void initialize(Context context, View rootView, ConsoleHelper consoleHelper);
    void setOnConnectionListener(OnConnectionListener listener);
    void typeText(String input, OnTypingFinishCallback callback);
    void showKeyboard();
    void lockInput();
    void unlockInput();
    void clear();
    void startPasswordInput();
    void stopPasswordInput();
    String getText();
    void insertArrow();
    void hideKeyboard();
    void suspend();
    boolean isCustomKeyboard();
    void onPause();
    void setInputHidden(boolean hidden);

    interface Configurable {
        void setKeyStyle(int keyBackground, int keyTextColor, int keyRippleColor);
        void setTypeface(Typeface typeface);
        void setThemeLoader(KeyboardThemeLoader themeLoader);
    }
}
