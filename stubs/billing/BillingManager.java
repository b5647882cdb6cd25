// Stand-in for the app's Play billing client (Google Play in-app billing): no store is reached,
// so nothing is ever bought here; only a test may mark a product as bought (markBought).
package billing;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.talsavia.piping.bill.IBillManager;
import com.talsavia.piping.bill.PurchaseCallback;
import com.talsavia.piping.bill.PurchaseItem;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class BillingManager implements IBillManager {

    private static final Set<String> BOUGHT = new LinkedHashSet<>();

    private final Handler main = new Handler(Looper.getMainLooper());
    private PurchaseCallback callback;

    /**
     * For tests only: the product counts as bought from now on.
     */
    public static void markBought(String sku) {
        synchronized (BOUGHT) {
            BOUGHT.add(sku);
        }
    }

    @Override
    public boolean isPurchased(String sku) {
        synchronized (BOUGHT) {
            return BOUGHT.contains(sku);
        }
    }

    /**
     * Connects and reports the products bought so far; later purchase results go to the same
     * callback.
     */
    @Override
    public void startPurchase(Activity activity, PurchaseCallback callback) {
        queryPurchases(activity, callback);
    }

    public void queryPurchases(Activity activity, PurchaseCallback callback) {
        this.callback = callback;
        final List<PurchaseItem> items = new ArrayList<>();
        synchronized (BOUGHT) {
            for (String sku : BOUGHT) {
                items.add(new PurchaseItem(sku));
            }
        }
        report(items);
    }

    /**
     * The purchase flow cannot be paid here: it ends unpaid, the callback gets a failure (null)
     * and false is returned.
     */
    public boolean purchase(String sku) {
        report(null);
        return false;
    }

    private void report(final List<PurchaseItem> items) {
        final PurchaseCallback target = callback;
        if (target == null) {
            return;
        }
        main.post(new Runnable() {
            @Override
            public void run() {
                target.onPurchased(items);
            }
        });
    }
}
