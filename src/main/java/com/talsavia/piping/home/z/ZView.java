/*
 * Shows console output as a vertical list of items in a RecyclerView, with an adapter that holds
 * the item list and the styling. init must run before any other method, because it creates the
 * adapter and finds the list that every other method uses. Typed input and displayed results are
 * both appended as items. Typed text is first wrapped in a PRI, and getDisplayedText reads back
 * its value part. Displayed results also scroll the list to the bottom after a short delay.
 */
package com.talsavia.piping.home.z;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;

import com.ss.aris.R;
import com.ss.aris.open.console.Console;
import com.ss.aris.open.console.text.AutoTypeTag;
import com.ss.aris.open.console.text.OnTextClickListener;
import com.ss.aris.open.console.text.OnTypingFinishCallback;
import com.ss.aris.open.console.text.TypingOption;
import com.ss.aris.open.pipes.entity.Pipe;
import com.ss.aris.open.pipes.pri.PRI;

import indi.shinado.piping.console.base.IDisplayView;
import indi.shinado.piping.core.AbsPipeManager;
import indi.shinado.piping.widgets.BaseWidgetsProvider;

import java.util.List;

public class ZView implements IDisplayView {
    private JZAdapter adapter;
    private RecyclerView recyclerView;

    /**
     * Counts back from the newest item, so depth = 0 gives the last item and depth = 2 of 5 items
     * gives index 2; an empty list or an out-of-range depth yields "".
     */
    @Override
    public String getDisplayedText(int depth) {
        List<JZItem> items = adapter.getData();
        // Example: 3 items and depth 5 give index -3, which the check below turns into "".
        int index = items.size() - depth - 1;
        String text = items.isEmpty() || index < 0 ? "" : items.get(index).getDisplayText();

        //suggestion -> text
        PRI suggestion = PRI.parse(text);
        if(suggestion != null){
            text = suggestion.value;
        }

        return text;
    }

    @Override
    public void scrollToBottom() {
        // The Handler uses the calling thread's looper. The size is read when the delayed run
        // fires, so items added during those 100 ms are included.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                recyclerView.scrollToPosition(adapter.getData().size() - 1);
            }
        }, 100);
    }

    @Override
    public void setTextSize(float size) {
        adapter.setTextSize(size);
    }

    @Override
    public void init(Context context, Console console, BaseWidgetsProvider widgetsProvider,
                   AbsPipeManager pipeManager, View rootView) {
        adapter = new JZAdapter(context, this, console, widgetsProvider, pipeManager);
        recyclerView = rootView.findViewById(R.id.recyclerView);

        recyclerView.setLayoutManager(new WrapContentLinearLayoutManager(context, LinearLayoutManager
                .VERTICAL, false));
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void setTypeface(Typeface typeface) {
        adapter.setTypeface(typeface);
    }

    @Override
    public void runPipe(Pipe pipe) {
        adapter.runPipeOnItems(pipe);
    }

    @Override
    public void input(String text, OnTypingFinishCallback onTypingFinishCallback, TypingOption
            typingOption, OnTextClickListener onTextClickListener) {
        Log.d("BaseQuickAdapter", "input: " + text);
        //转为pri
        PRI pri = PRI.parse(text);
        // Unparseable text and web addresses are treated as plain text and wrapped with the
        // admin.ss.type head, so a URL stays whole instead of being read as a PRI whose head is
        // its scheme.
        if(pri == null || "http".equals(pri.head) || "https".equals(pri.head)) { //text
            //转为ss.type pri.
            pri = new PRI("admin.ss.type", text);
        }
        // A null typing option becomes a default one; unlike display, input does not scroll to the
        // bottom.
        adapter.addData(new JZItem(pri.toString(), new AutoTypeTag(onTypingFinishCallback,
                typingOption == null? new TypingOption() : typingOption, onTextClickListener)));
    }

    @Override
    public void display(String text, Pipe pipe) {
        Log.d("BaseQuickAdapter", "display: " + text);
        JZItem item = new JZItem(text);
        // The item keeps the pipe that produced this text.
        item.pipe = pipe;
        adapter.addData(item);
        this.scrollToBottom();
    }

    @Override
    public void clear(boolean forced) {
        adapter.clearItems(forced);
    }

    @Override
    public void onResume() {

    }

    @Override
    public void setTextColor(int color) {
        adapter.setTextColor(color);
    }

    @Override
    public void onPause() {

    }

    @Override
    public void setStarted(boolean started) {
        // Stopping clears the items without forcing; starting leaves the list as it is.
        if (!started) {
            clear(false);
        }
    }

    @Override
    public void destroy() {
        adapter.destroyWidgets();
    }

    void onContentChanged() {
        scrollToBottom();
    }
}
