package indi.shinado.piping.console.base;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;

import com.ss.aris.open.console.Console;
import com.ss.aris.open.console.text.OnTextClickListener;
import com.ss.aris.open.console.text.OnTypingFinishCallback;
import com.ss.aris.open.console.text.TypingOption;
import com.ss.aris.open.pipes.entity.Pipe;

import indi.shinado.piping.core.AbsPipeManager;
import indi.shinado.piping.widgets.BaseWidgetsProvider;

/**
 * The console's display: the lines typed out and shown, newest at the bottom.
 */
public interface IDisplayView {

    void init(Context context, Console console, BaseWidgetsProvider widgetsProvider, AbsPipeManager pipeManager, View rootView);

    void input(String text, OnTypingFinishCallback callback, TypingOption option, OnTextClickListener listener);

    void display(String text, Pipe pipe);

    /**
     * @param depth how many lines before the last one
     */
    String getDisplayedText(int depth);

    /**
     * Runs again the lines that are the script of the pipe.
     */
    void runPipe(Pipe pipe);

    /**
     * @param forced whether the start text goes too
     */
    void clear(boolean forced);

    /**
     * A session that is not started shows nothing but its start text.
     */
    void setStarted(boolean started);

    /**
     * Brings the newest line, at the bottom, into view.
     */
    void scrollToBottom();

    /**
     * Style of the displayed text.
     */
    void setTextSize(float size);

    void setTextColor(int color);

    void setTypeface(Typeface typeface);

    /**
     * These follow the host's lifecycle. destroy ends the display.
     */
    void onResume();

    void onPause();

    void destroy();
}
