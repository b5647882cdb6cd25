// Stand-in for OnItemDragListener of BaseRecyclerViewAdapterHelper 2.x (com.chad.library), written
// from this project's calls: told when a BaseItemDraggableAdapter row is dragged.
package com.chad.library.adapter.base.listener;

import android.support.v7.widget.RecyclerView;

public interface OnItemDragListener {
    void onItemDragStart(RecyclerView.ViewHolder viewHolder, int pos);

    /**
     * Called after the item has moved from one position to the other in the adapter's data.
     */
    void onItemDragMoving(RecyclerView.ViewHolder source, int from, RecyclerView.ViewHolder target, int to);

    void onItemDragEnd(RecyclerView.ViewHolder viewHolder, int pos);
}
