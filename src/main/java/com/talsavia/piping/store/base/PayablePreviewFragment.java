/*
 * Preview page for one payable item, read from the "payable" and "sku" arguments. When the view is
 * created it binds the item and passes the bill manager a purchase callback. When purchases are
 * reported, the callback waits 300 ms. If one of them matches this fragment's SKU, it marks the
 * item purchased and calls onPurchased.
 */
package com.talsavia.piping.store.base;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import billing.BillingManager;

import com.talsavia.piping.bill.IBillManager;
import com.talsavia.piping.bill.PurchaseCallback;
import com.talsavia.piping.bill.PurchaseItem;
import com.ss.common.base.BaseFragment;

import indi.shinado.piping.downloadable.Payable;

import java.util.List;

public abstract class PayablePreviewFragment extends BaseFragment {

    private IBillManager billManager = new BillingManager();
    private String sku;

    protected abstract void bindPayable(Payable payable);

    protected abstract void onPurchased();

    protected void startPurchase(){
        // sku is null until onViewCreated has read it from the arguments.
        billManager.isPurchased(sku);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        sku = getArguments().getString("sku");

        final Payable payable = (Payable) getArguments().getSerializable("payable");

        bindPayable(payable);

        billManager.startPurchase(getActivity(), new PurchaseCallback() {
            @Override
            public void onPurchased(final List<PurchaseItem> items) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (items != null) {
                            for (PurchaseItem item : items) {
                                // The loop stops at the first match, so onPurchased runs at most
                                // once per report.
                                if (item.sku.equals(sku)) {

                                    // The "payable" argument may be absent; onPurchased is still
                                    // called.
                                    if (payable != null) payable.purchase();

                                    PayablePreviewFragment.this.onPurchased();

                                    break;
                                }
                            }
                        }
                    }
                }, 300);

            }
        });
    }
}
