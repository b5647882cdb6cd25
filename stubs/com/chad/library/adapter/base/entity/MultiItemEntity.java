// Stand-in for MultiItemEntity of BaseRecyclerViewAdapterHelper 2.x (com.chad.library), written from
// this project's calls: an item that tells BaseMultiItemQuickAdapter which layout it takes.
package com.chad.library.adapter.base.entity;

public interface MultiItemEntity {
    int getItemType();
}
