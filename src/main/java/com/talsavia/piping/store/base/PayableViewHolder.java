/*
 * View holder whose purchase step goes to its PayableAdapter's launchPurchase. With any other
 * adapter it returns false, which makes the row show the "not available" toast.
 */
package com.talsavia.piping.store.base;

import android.view.View;

import com.talsavia.piping.store.BaseDownloadableViewHolder;

public class PayableViewHolder extends BaseDownloadableViewHolder {

    public PayableViewHolder(View view) {
        super(view);
    }

    @Override
    protected boolean purchase(int serverId) {
        if (getAdapter() instanceof PayableAdapter) {
            return ((PayableAdapter)getAdapter()).launchPurchase(serverId);
        }

        return false;
    }

}
