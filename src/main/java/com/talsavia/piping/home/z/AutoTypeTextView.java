/*
 * A TextView that shows a string as if it were being typed. A background TypeThread sleeps between
 * chunks of one or two characters and posts each chunk, line break, full-text fallback and
 * callback as a Message to OutputHandler. OutputHandler applies these on its looper through
 * HandlerHelper. The `text` field holds everything typed so far and is pushed to the view as a
 * whole on each step. startTyping resets that field and starts a thread only when none is running,
 * and the thread clears `typeThread` before its finish callback.
 */
package com.talsavia.piping.home.z;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.AppCompatTextView;
import android.text.Spanned;
import android.text.SpannedString;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;

import com.ss.aris.open.console.text.OnTypingFinishCallback;
import com.ss.aris.open.console.text.TypingOption;
import com.ss.common.util.CommonUtil;

import java.lang.ref.WeakReference;

/**
 * auto type text
 */
public class AutoTypeTextView extends AppCompatTextView {
    /**
     * Message codes sent from TypeThread to OutputHandler; each value selects one branch of
     * handleMessage.
     */
    private static final int HANDLER_TYPE = 6;
    private static final int HANDLER_SET_FULL = 4;
    private static final int HANDLER_NEW_LINE = 5;
    private static final int HANDLER_FINISH = 7;
    private static final int HANDLER_NEW_LINE_CALLBACK = 8;

    /**
     * Accumulated output. Every append concatenates onto it and sets the whole sequence on the
     * view, so a reset to "" only becomes visible when the next chunk arrives.
     */
    private CharSequence text = "";
    private TypeThread typeThread = null;
    private HandlerHelper helper = new HandlerHelper();

    private OutputHandler outputHandler = new OutputHandler(this);

    public AutoTypeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Called only from OutputHandler.handleMessage, so the view is written on the handler's thread
     * rather than on the typing thread.
     */
    private class HandlerHelper {
        private void appendNewLine() {
            text = TextUtils.concat(text, "\r\n");
            setText(text);
        }

        private void appendText(CharSequence chunk) {
            text = TextUtils.concat(text, chunk);
            setText(text);
        }

        private void setFullText(CharSequence fullText) {
            text = fullText;
            setText(text);
        }
    }

    /**
     * Static, with a weak reference, so queued messages do not keep the view alive. The
     * no-argument Handler constructor binds it to the looper of the thread that created the view.
     */
    private static class OutputHandler extends Handler {
        private WeakReference<AutoTypeTextView> viewRef;
        OutputHandler(AutoTypeTextView view) {
            super();
            viewRef = new WeakReference<>(view);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            AutoTypeTextView view = viewRef.get();
            // The view may have been collected while messages were queued; such messages are
            // dropped.
            if(view == null) return;
            HandlerHelper helper = view.getHandlerHelper();

            switch (msg.what) {
                case HANDLER_NEW_LINE:
                    helper.appendNewLine();
                    break;
                case HANDLER_TYPE:
                    helper.appendText((CharSequence) msg.obj);
                    break;
                case HANDLER_SET_FULL:
                    helper.setFullText((CharSequence) msg.obj);
                    break;
                case HANDLER_FINISH:
                    ((OnTypingFinishCallback) msg.obj).onTypingFinished();
                    break;
                case HANDLER_NEW_LINE_CALLBACK:
                    ((OnNewLineCallback) msg.obj).onNewLine();
            }
        }
    }

    public interface OnNewLineCallback{
        void onNewLine();
    }

    private HandlerHelper getHandlerHelper(){
        return helper;
    }

    private void appendNewLine(){
        outputHandler.obtainMessage(HANDLER_NEW_LINE).sendToTarget();
    }

    private void appendText(CharSequence text){
        outputHandler.obtainMessage(HANDLER_TYPE, text).sendToTarget();
    }

    /**
     * A call made while a thread is still running only resets the accumulated text. The running
     * thread keeps appending its own string, and the new string is not typed.
     */
    public void startTyping(String text, OnTypingFinishCallback callback, TypingOption option,
                            OnNewLineCallback newLineCallback) {
        this.text = "";
        Log.d("AutoTypeTextView", "type: " + text);
        if (typeThread == null) {
            typeThread = new TypeThread(text, callback, option, newLineCallback);
            typeThread.start();
        }
    }

    public void autoType(String text) {
        startTyping(text, null, new TypingOption(), null);
    }

    private class TypeThread extends Thread{
        private String text;
        private OnTypingFinishCallback finishCallback;
        private OnNewLineCallback newLineCallback;
        private TypingOption option;

        TypeThread(String text, OnTypingFinishCallback callback, TypingOption option,
                   OnNewLineCallback newLineCallback) {
            this.text = text;
            finishCallback = callback;
            this.newLineCallback = newLineCallback;
            this.option = option;
        }

        @Override
        public void run() {
            boolean succeeded = false;
            Log.d("AutoTypeTextView", "run: " + text);
            // A null string ends the run without posting any message or callback.
            if(text==null) return;
            typing:
            {

                try {
                    // Interrupting the start delay only skips the wait; typing still goes ahead.
                    sleep(option.delayOnStart);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                // With appendString the whole string is typed as one span, newlines included, and
                // no extra line break is appended.
                if (option.appendString) {
                    SpannedString spanned = new SpannedString(text);
                    succeeded = typeSpanned(spanned, option, false);
                } else if(text.contains("\n")){
                    // String.split drops trailing empty strings, so "a\nb\n" gives two lines.
                    String[] lines = text.split("\n");
                    int i = 0;
                    boolean lineSucceeded = false;
                    for(String line: lines){
                        SpannedString spanned = new SpannedString(line);
                        // For "a\nb\nc" the counter becomes 1 and 2 on the first two lines, which
                        // get a "\r\n" appended. On the last line it becomes 3, equal to
                        // lines.length, so no break follows it.
                        lineSucceeded = typeSpanned(spanned, option, ++i != lines.length);

                        try {
                            sleep(option.delayOnNewLine);
                            // Posted after every line, including the last, once the per-line delay
                            // has passed.
                            if(newLineCallback != null){
                                outputHandler.obtainMessage(HANDLER_NEW_LINE_CALLBACK, newLineCallback)
                                        .sendToTarget();
                            }
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                            // Leaving the labelled block skips the remaining lines with succeeded
                            // still false, so the full text is set below.
                            break typing;
                        }
                    }
                    // Only the result of the last line decides success.
                    succeeded = lineSucceeded;
                }else{
                    SpannedString spanned = new SpannedString(text);
                    succeeded = typeSpanned(spanned, option, false);
                }
            }
            // A run reported as failed ends by replacing the view's text with the complete string
            // instead of leaving it partly typed.
            if (!succeeded) {
                outputHandler.obtainMessage(HANDLER_SET_FULL, this.text).sendToTarget();
            }

            // Cleared before the finish delay, so startTyping can start a new thread while this
            // callback is still pending.
            typeThread = null;

            if (finishCallback != null) {
                try {
                    sleep(option.delayOnFinish);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                outputHandler.obtainMessage(HANDLER_FINISH, finishCallback).sendToTarget();
            }
        }

        /**
         * Returns false as soon as a sleep is interrupted, leaving the rest of the span untyped;
         * chunks already posted stay shown.
         */
        private boolean typeSpanned(Spanned spanned, TypingOption option, boolean newLine) {
            Log.d("AutoTypeTextView", "typeText: " + spanned.toString());

            int index = 0;
            while (index < spanned.length()) {
                // The chunk length comes from CommonUtil.randomInRange(1, 2).
                int increase = CommonUtil.randomInRange(1, 2);
                String chunk;
                // The last chunk is cut at the end of the span. With length 5, index 4 and
                // increase 2 it is substring(4, 5), and index then moves to 6, which ends the
                // loop.
                if (index + increase >= spanned.length()) {
                    chunk = TextUtils.substring(spanned, index, spanned.length());
                } else {
                    chunk = TextUtils.substring(spanned, index, index + increase);
                }
                Log.d("AutoTypeTextView", "append: " + chunk);
                appendText(chunk);
                try {
                    sleep(option.speed);
                    // index only advances after a completed sleep; an interrupt returns before it.
                    index += increase;
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    return false;
                }
            }

            if(newLine && !option.appendString) appendNewLine();

            return true;
        }
    }
}
