/*
 * Plain data holder for a feed entry: title, content, image, an optional share intent and a pid.
 */
package com.ss.aris.open.pipes.pri;

import android.content.Intent;

import com.ss.aris.open.pipes.impl.ShareIntent;

public class FeedItem {
    public String title;
    public String content;
    public String image;
    public ShareIntent intent;

    public int pid;

    /**
     * Leaves intent null, so code reading it must allow for that.
     */
    public FeedItem(){
        pid = 0;
        title = "";
        content = "";
        image = "";
    }

    /**
     * The handle becomes both the ACTION_VIEW data and EXTRA_TEXT of a text/plain intent; pid
     * keeps its default 0.
     */
    public FeedItem(String mTitle, String mContent, String mHandle){
        image = "";
        title = mTitle;
        content = mContent;
        intent = new ShareIntent(Intent.ACTION_VIEW);
        intent.data = mHandle;
        intent.type = "text/plain";
        intent.extras.put(Intent.EXTRA_TEXT, mHandle);
    }
}
