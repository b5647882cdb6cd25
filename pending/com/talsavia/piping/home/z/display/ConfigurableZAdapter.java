/*
 * Once a feed view loader is set, this adapter creates every row holder from the loader's feed
 * view and binds rows through that view instead of the base adapter's convert. Until then,
 * creation and binding fall back to JZAdapter. Widget rows show a placeholder and then have their
 * widget view put into the feed view's container. Feed rows whose content is itself a PRI are
 * handled the same way. Text rows are shown at once as HTML, with no typing animation.
 */
package com.talsavia.piping.home.z.display;

import android.content.Context;
import android.text.Html;
import android.view.ViewGroup;

import com.ss.aris.open.console.Console;
import com.ss.aris.open.console.text.AutoTypeTag;
import com.ss.aris.open.feed.FeedItem;
import com.ss.aris.open.feed.IFeedView;
import com.ss.aris.open.pipes.pri.PRI;
import com.ss.common.Logger;

import indi.shinado.piping.core.AbsPipeManager;
import indi.shinado.piping.feed.FeedViewItem;
import indi.shinado.piping.feed.FeedViewLoader;
import indi.shinado.piping.widgets.BaseWidgetsProvider;

public class ConfigurableZAdapter extends JZAdapter {

    /**
     * Null until showFeedView gets a non-null item; after that, it decides how every holder is
     * made and bound.
     */
    private FeedViewLoader feedViewLoader = null;

    ConfigurableZAdapter(Context context, ZView view, Console console, BaseWidgetsProvider widgetsProvider, AbsPipeManager pipeManager) {
        super(context, view, console, widgetsProvider, pipeManager);
    }

    /**
     * The view type is not consulted; the answer depends only on whether a loader has been set.
     */
    private boolean hasFeedLoader(int viewType){
        return feedViewLoader != null;
    }

    @Override
    public void onBindViewHolder(ZViewHolder holder, int position) {
        if(hasFeedLoader(holder.getItemViewType())) {
            FeedItem item = getData().get(position);
            if(holder.getItemViewType() == 0) {
                item.display = "Loading...";
                holder.bindItem(item);
                // The widget is looked up by the item's own value and cached by position in
                // JZAdapter.
                bindFeedView(position, holder.getViewContainer(), item.value);
            }else {
                if(holder.getItemViewType() == 2) {
                    // A "com.ss.feed" item whose content is itself a parseable PRI is shown as a
                    // widget, bound first with a placeholder as its content.
                    PRI pri = PRI.parse(item.value);
                    if(pri != null){
                        if("com.ss.feed".equals(pri.head)){
                            String content = pri.getParameter("content");
                            PRI inner = PRI.parse(content);
                            if(inner != null){
                                Logger.d("NotificationTest", content);
                                String value = item.value;
                                pri.addParameter("content", "Loading...");
                                item.value = pri.toString();
                                holder.bindItem(item);
                                // The item keeps its widget content for the next bind.
                                item.value = value;
                                Logger.d("NotificationTest", "addWidget: " + bindFeedView(position, holder.getViewContainer(), content));
                                // The callback fires right after binding, since the widget is not
                                // typed out.
                                AutoTypeTag autoTypeTag = ((JZItem) item).autoTypeTag;
                                if (autoTypeTag != null && autoTypeTag.callback != null) {
                                    autoTypeTag.callback.onMessageDisplayed();
                                }
                                return;
                            }
                        }
                    }
                }
                // Text is shown in full at once, so anyone waiting on the typing is told straight
                // away.
                AutoTypeTag autoTypeTag = ((JZItem) item).autoTypeTag;
                if (autoTypeTag != null && autoTypeTag.callback != null) {
                    autoTypeTag.callback.onMessageDisplayed();
                }
                PRI pri = PRI.parse(item.value);
                if (pri != null && ("admin.ss.type".equals(pri.head) || "admin.ss.init".equals(pri.head))) {
                    // The stored value is replaced by the unwrapped text, so later binds of this
                    // item see plain text.
                    item.value = pri.value;
                }
                // Line breaks become <br/> because HTML rendering would otherwise fold them into
                // spaces.
                item.display = Html.fromHtml(item.value.replaceAll("\n", "<br/>"));
                holder.bindItem(item);
            }
        }else{
            super.onBindViewHolder(holder, position);
        }
    }

    void showFeedView(FeedViewItem item) {
        if(item != null) {
            // A null item leaves any earlier loader in place.
            feedViewLoader = new FeedViewLoader(context, item);
            feedViewLoader.load();
        }
    }

    @Override
    public ZViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createFeedHolder(parent, viewType);
    }

    @Override
    public ZViewHolder onCreateDefViewHolder(ViewGroup parent, int viewType) {
        return createFeedHolder(parent, viewType);
    }


    /**
     * Falls back to the default holder when no loader is set or the loader yields no feed view.
     */
    public ZViewHolder createFeedHolder(ViewGroup parent, int viewType) {
        if (hasFeedLoader(viewType)) {
            IFeedView view = feedViewLoader.getFeedView();
            if (view != null) {
                view.onCreate(context, console);
                return new ZViewHolder(view);
            }
        }
        return super.onCreateDefViewHolder(parent, viewType);
    }
}
