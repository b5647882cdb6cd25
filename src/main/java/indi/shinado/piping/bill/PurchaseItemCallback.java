package indi.shinado.piping.bill;

import com.talsavia.piping.bill.PurchaseItem;

/**
 * Tells how one purchase flow ended.
 */
public interface PurchaseItemCallback {
    void onSuccess(PurchaseItem item);

    void onFailure(PurchaseItem item);
}
