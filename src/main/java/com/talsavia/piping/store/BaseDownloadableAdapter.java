/*
 * Base adapter for rows whose holders can download. Each bind hands the item to the holder's
 * convert and routes the holder's download-complete callback to onDownloadCompleted, which does
 * nothing unless a subclass overrides it.
 */
package com.talsavia.piping.store;

import com.chad.library.adapter.base.BaseViewHolder;
import com.talsavia.piping.bill.IBillManager;
import com.talsavia.piping.store.base.PayableAdapter;

import indi.shinado.piping.downloadable.Downloadable;
import indi.shinado.piping.downloadable.Payable;
import indi.shinado.piping.downloadable.PayableDownloadable;

public abstract class BaseDownloadableAdapter<T extends Payable, K extends BaseDownloadableViewHolder> extends PayableAdapter<T, K> {

    public BaseDownloadableAdapter(IBillManager billingManager, int contentView) {
        super(billingManager, contentView);
    }

    protected void onDownloadCompleted(BaseViewHolder viewHolder, Downloadable item) {
    }

    @Override
    protected void bindItem(final K viewHolder, final T item) {
        // T is bounded only by Payable, but the item is cast to PayableDownloadable, so any other
        // item type throws ClassCastException here.
        viewHolder.convert(((PayableDownloadable)item));
        viewHolder.setOnDownloadCompleteListener(new BaseDownloadableViewHolder.OnDownloadCompleteListener() {
            @Override
            public void onDownloadComplete(BaseDownloadableViewHolder holder, Downloadable downloadable) {
                onDownloadCompleted(viewHolder, downloadable);
            }
        });
    }
}
