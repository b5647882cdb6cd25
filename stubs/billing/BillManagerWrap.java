// Stand-in for the app's premium billing wrapper (Google Play in-app billing): it asks the
// billing stand-in BillingManager, so premium counts as bought only after a test's own
// BillingManager.markBought(SKU_PREMIUM); a purchase flow ends unpaid.
package billing;

import android.app.Activity;

import com.talsavia.piping.bill.PurchaseCallback;
import com.talsavia.piping.bill.PurchaseItem;

import indi.shinado.piping.bill.PurchaseHistoryCallback;
import indi.shinado.piping.bill.PurchaseItemCallback;

import java.util.List;

public class BillManagerWrap {

    public static final String SKU_PREMIUM = "premium_vip_0";

    private final BillingManager billing = new BillingManager();

    /**
     * Loads the products bought so far into the history callback; the purchase callback and the
     * product list are not used by this stand-in.
     */
    public void initialize(Activity activity, Object purchaseCallback, boolean restore,
                           final PurchaseHistoryCallback historyCallback, Object skus) {
        billing.queryPurchases(activity, new PurchaseCallback() {
            @Override
            public void onPurchased(List<PurchaseItem> items) {
                if (items != null && historyCallback != null) {
                    historyCallback.onHistoryLoaded(items);
                }
            }
        });
    }

    public boolean isPremium() {
        return billing.isPurchased(SKU_PREMIUM);
    }

    public void purchase(PurchaseItemCallback callback) {
        if (!billing.purchase(SKU_PREMIUM)) {
            callback.onFailure(null);
        }
    }
}
