/*
 * Row model for JZAdapter. It holds the text, an optional pipe and tag, the command output once it
 * arrives, the init flag that spares the row from non-forced clears, and the view type that
 * addData assigns.
 */
package com.talsavia.piping.home.z;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.ss.aris.open.pipes.entity.Pipe;

public class JZItem implements MultiItemEntity {
    final static int TYPE_NORMAL = 1;
    final static int TYPE_CONTAINER = 0;
    final static int TYPE_FEED = 2;

    String text = "";
    boolean initDone = false;
    Pipe pipe = null;
    int itemType = TYPE_NORMAL;
    String output = "";

    Object tag;

    public JZItem(String text){
        this.text = text;
    }

    public JZItem(String text, Object tag) {
        this(text);
        this.tag = tag;
    }

    @Override
    public int getItemType() {
        return itemType;
    }

    /**
     * Falls back to the item text while no output is stored.
     */
    public String getDisplayText() {
        return output.isEmpty() ? text: output;
    }
}
