package indi.shinado.piping.bill;

import com.talsavia.piping.bill.PurchaseItem;

import java.util.List;

/**
 * Receives the products bought so far once billing has loaded them.
 */
public interface PurchaseHistoryCallback {
    void onHistoryLoaded(List<PurchaseItem> history);
}
