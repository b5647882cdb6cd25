/*
 * A LinearLayoutManager that measures the RecyclerView from its items, so the list can wrap its
 * content. measureChild takes a view from the recycler, measures it with unspecified constraints,
 * writes its size with margins into a shared array and returns the view. onMeasure adds those
 * sizes up. If the total fits inside the given size it is used; otherwise measuring goes to
 * LinearLayoutManager.
 */
package com.talsavia.piping.store.base;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

public class AutoHeightLinearLayoutManager extends LinearLayoutManager {

    /**
     * Scratch output for measureChild: index 0 is width and index 1 is height. It is overwritten
     * for every item.
     */
    private int[] measuredSize = new int[2];

    public AutoHeightLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    private void measureChild(RecyclerView.Recycler recycler, int position, int widthSpec, int heightSpec, int[] measuredSize) {
        View view = recycler.getViewForPosition(position);

        super.measureChildWithMargins(view, 0, 0);

        RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) view.getLayoutParams();

        // The child's spec allows for the manager's padding and the item decorations on each side.
        int childWidthSpec = ViewGroup.getChildMeasureSpec(
                widthSpec,
                getPaddingLeft() + getPaddingRight() + getLeftDecorationWidth(view) + getRightDecorationWidth(view),
                params.width);
        int childHeightSpec = ViewGroup.getChildMeasureSpec(
                heightSpec,
                getPaddingTop() + getPaddingBottom() + getTopDecorationHeight(view) + getBottomDecorationHeight(view),
                params.height);

        view.measure(childWidthSpec, childHeightSpec);

        // Size of this item including its margins
        measuredSize[0] = getDecoratedMeasuredWidth(view) + params.leftMargin + params.rightMargin;
        measuredSize[1] = getDecoratedMeasuredHeight(view) + params.bottomMargin + params.topMargin;

        // The view is handed back to the recycler so layout can reuse it.
        recycler.recycleView(view);
    }

    @Override
    public void onMeasure(RecyclerView.Recycler recycler, RecyclerView.State state, int widthSpec, int heightSpec) {
        int widthMode = View.MeasureSpec.getMode(widthSpec);
        int heightMode = View.MeasureSpec.getMode(heightSpec);
        int widthSize = View.MeasureSpec.getSize(widthSpec);
        int heightSize = View.MeasureSpec.getSize(heightSpec);

        int width = 0;
        int height = 0;

        // Sum the item sizes along the orientation, take the first item's size across it
        for (int i = 0; i < getItemCount(); i++) {
            measureChild(recycler, i,
                    View.MeasureSpec.makeMeasureSpec(i, View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(i, View.MeasureSpec.UNSPECIFIED),
                    measuredSize);

            if (getOrientation() == LinearLayoutManager.VERTICAL) {
                height += measuredSize[1];
                if (i == 0) {
                    width = measuredSize[0];
                }
            } else {
                width += measuredSize[0];
                if (i == 0) {
                    height = measuredSize[1];
                }
            }
        }

        // Both totals must be strictly smaller than the given sizes. In a vertical list with items
        // of height 40, 50 and 60 and a first item 200 wide, the result is 200 by 150. Given 300
        // by 500, that fits; given a height of 150, it does not, and super measures instead.
        if (height < heightSize && width < widthSize) {
            // The items fit: wrap them, unless the given size is exact
            switch (widthMode) {
                case View.MeasureSpec.UNSPECIFIED:
                    break;
                case View.MeasureSpec.AT_MOST:
                    break;
                case View.MeasureSpec.EXACTLY:
                    // An exact spec wins over the wrapped size; with EXACTLY 300 the width becomes
                    // 300 even though the items need 200.
                    width = widthSize;
            }

            switch (heightMode) {
                case View.MeasureSpec.UNSPECIFIED:
                    break;
                case View.MeasureSpec.AT_MOST:
                    break;
                case View.MeasureSpec.EXACTLY:
                    height = heightSize;
            }

            setMeasuredDimension(width, height);
        } else {
            super.onMeasure(recycler, state, widthSpec, heightSpec);
        }
    }
}
