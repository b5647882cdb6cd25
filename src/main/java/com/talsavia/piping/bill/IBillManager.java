/*
 * Contract for checking whether an SKU is purchased and for starting a purchase from an Activity.
 */
package com.talsavia.piping.bill;

import android.app.Activity;

public interface IBillManager {

    boolean isPurchased(String sku);

    void startPurchase(Activity activity, PurchaseCallback callback);
}
