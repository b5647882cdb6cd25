package com.ss.aris.open.icons;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

/**
 * The icon of a pipe in the desk menu: a frame whose image view shows the icon that the pipe or
 * an icon pack puts there.
 */
public class FolderItemLayout extends FrameLayout {

    /**
     * Built in code through this constructor, or inflated from XML through the next one.
     */
    public FolderItemLayout(Context context) {
        super(context);
    }

    public FolderItemLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The first image view among the children; null when there is none.
     */
    public ImageView getIconView() {
        // Only direct children are searched, so an image view nested in another layout is not
        // found.
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof ImageView) {
                return (ImageView) child;
            }
        }
        return null;
    }
}
