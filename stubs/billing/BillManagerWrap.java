// Stand-in for the app's premium billing wrapper (Google Play in-app billing): it asks the
// billing stand-in BillingManager, so premium or an item counts as bought only after a test's
// own BillingManager.markBought(sku); a purchase flow ends unpaid, and as no store is reached it
// knows no product details.
package billing;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.talsavia.piping.bill.IBillManager;
import com.talsavia.piping.bill.PurchaseCallback;
import com.talsavia.piping.bill.PurchaseItem;

import indi.shinado.piping.bill.PurchaseHistoryCallback;
import indi.shinado.piping.bill.PurchaseItemCallback;
import indi.shinado.piping.bill.SkuItem;
import indi.shinado.piping.bill.SkusQueryCallback;
import indi.shinado.piping.downloadable.BaseEntity;

import java.util.ArrayList;
import java.util.List;

public class BillManagerWrap implements IBillManager {

    public static final String SKU_PREMIUM = "premium_vip_0";

    private final BillingManager billing = new BillingManager();

    /**
     * Answers the product details of the given products (none: no store is reached), then loads
     * the products bought so far into the history callback.
     */
    public void initialize(Activity activity, List<BaseEntity> products, boolean restore,
                           final PurchaseHistoryCallback historyCallback,
                           final SkusQueryCallback skusCallback) {
        if (skusCallback != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    skusCallback.onSkusQueried(new ArrayList<SkuItem>());
                }
            });
        }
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

    @Override
    public boolean isPurchased(String sku) {
        return billing.isPurchased(sku);
    }

    @Override
    public void startPurchase(Activity activity, PurchaseCallback callback) {
        billing.startPurchase(activity, callback);
    }

    public void release() {
    }
}
