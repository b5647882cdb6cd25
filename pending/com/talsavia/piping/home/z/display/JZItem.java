/*
 * FeedItem with the row type the adapter assigns on adding, an init flag and an optional typing
 * tag.
 */
package com.talsavia.piping.home.z.display;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.ss.aris.open.console.text.AutoTypeTag;
import com.ss.aris.open.feed.FeedItem;

public class JZItem extends FeedItem implements MultiItemEntity {
    /**
     * Set when an admin.ss.init item is bound; clearItems(false) keeps such items.
     */
    boolean initialized = false;
    int itemType = 1;
    AutoTypeTag autoTypeTag;

    public JZItem(String value) {
        super(value);
    }

    public JZItem(String value, AutoTypeTag autoTypeTag){
        this(value);
        this.autoTypeTag = autoTypeTag;
    }

    @Override
    public int getItemType() {
        return itemType;
    }
}
