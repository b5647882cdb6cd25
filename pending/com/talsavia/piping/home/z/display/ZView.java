/*
 * Implements the display view by feeding a RecyclerView through a ConfigurableZAdapter. init must
 * run first, since it creates the adapter and finds the list that every other method uses. display
 * adds a message as it is, while input wraps text in an admin.ss.type PRI with a typing tag, so
 * the text is typed out and its callback is told when typing ends. Both add through the adapter,
 * which sets the row type.
 */
package com.talsavia.piping.home.z.display;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;

import com.talsavia.piping.home.z.WrapContentLinearLayoutManager;
import com.ss.aris.R;
import com.ss.aris.open.console.Console;
import com.ss.aris.open.console.text.AutoTypeTag;
import com.ss.aris.open.console.text.OnMessageDisplayedCallback;
import com.ss.aris.open.console.text.TypingOption;
import com.ss.aris.open.pipes.entity.Pipe;
import com.ss.aris.open.pipes.pri.PRI;

import indi.shinado.piping.console.base.DisplayMessage;
import indi.shinado.piping.console.base.IDisplayView;
import indi.shinado.piping.core.AbsPipeManager;
import indi.shinado.piping.feed.FeedViewItem;
import indi.shinado.piping.widgets.BaseWidgetsProvider;

import java.util.List;

public class ZView implements IDisplayView {

    private RecyclerView recyclerView;
    private JZAdapter adapter;

    // position is counted from the last item
    @Override
    public String getValueFromEnd(int position) {
        List<JZItem> items = adapter.getData();
        position = items.size() - position - 1;

        String value;
        if (!items.isEmpty() && position >= 0) {
            value = items.get(position).getDisplayValue().toString();
        }else{
            value = "";
        }

        PRI pri = PRI.parse(value);
        if(pri != null) {
            value = pri.value;
        }
        return value;
    }

    @Override
    public void scrollToBottom() {
        // The 100 ms delay lets the list lay out newly added rows first; the Handler binds to the
        // calling thread's Looper.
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
                  AbsPipeManager pipeManager, View contentView) {
        // The adapter is always a ConfigurableZAdapter here, which setFeedView relies on.
        adapter = new ConfigurableZAdapter(context, this, console, widgetsProvider, pipeManager);

        recyclerView = contentView.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new WrapContentLinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void release() {

    }

    @Override
    public void setTypeface(Typeface typeface) {
        adapter.setTypeface(typeface);
    }

    @Override
    public void refreshForPipe(Pipe pipe) {
        adapter.refreshForPipe(pipe);
    }

    @Override
    public void display(DisplayMessage message) {
        Log.d("BaseQuickAdapter", "display: " + message.text);
        JZItem item = new JZItem(message.text);
        item.pipe = message.pipe;
        adapter.addData(item);
        scrollToBottom();
    }

    public void setFeedView(FeedViewItem viewItem) {
        if(adapter instanceof ConfigurableZAdapter) {
            ((ConfigurableZAdapter) adapter).showFeedView(viewItem);
            // Rebinds every row so binding goes through the new loader.
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void setTextColor(int color) {
        adapter.setTextColor(color);
    }

    @Override
    public void input(String actions, OnMessageDisplayedCallback callback){
        Log.d("BaseQuickAdapter", "input: " + actions);
        PRI pri = PRI.parse(actions);

        // Plain text, and values whose head is http or https, are wrapped so they are typed rather
        // than taken as a widget or feed.
        if(pri == null || "http".equals(pri.head) || "https".equals(pri.head)){
            pri = new PRI("admin.ss.type", actions);
        }

        // The callback rides in the tag and is called once the text is shown.
        JZItem item = new JZItem(pri.toString(), new AutoTypeTag(callback, new TypingOption()));
        adapter.addData(item);
    }

    @Override
    public void clear(boolean includeInit) {
        adapter.clearItems(includeInit);
    }

}
