/*
 * Callback that startPurchase takes; onPurchased hands it a list of PurchaseItem.
 */
package com.talsavia.piping.bill;

import java.util.List;

public interface PurchaseCallback {
    void onPurchased(List<PurchaseItem> items);
}
