/*
 * Row holder that wraps either a plain view or an IFeedView. With a feed view, binding and the
 * widget container go to it; without one, bindItem does nothing and getViewContainer returns null.
 */
package com.talsavia.piping.home.z.display;

import android.view.View;
import android.view.ViewGroup;

import com.chad.library.adapter.base.BaseViewHolder;
import com.ss.aris.open.feed.FeedItem;
import com.ss.aris.open.feed.IFeedView;

public class ZViewHolder extends BaseViewHolder {

    private IFeedView feedView = null;

    public ZViewHolder(View view) {
        super(view);
    }

    public ZViewHolder(IFeedView feedView) {
        this(feedView.onCreateView());
        this.feedView = feedView;
    }

    ViewGroup getViewContainer() {
        return feedView != null ? feedView.getViewContainer() : null;
    }

    void bindItem(FeedItem item) {
        if(feedView != null){
            feedView.onBindView(item);
        }
    }
}
