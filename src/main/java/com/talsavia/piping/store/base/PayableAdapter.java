/*
 * Quick adapter base for payable items. It holds a bill manager and maps server ids to SKUs.
 * Fragments register the SKUs. markPurchased finds an item by server id, marks it purchased and
 * refreshes its row; when there is no data yet, it keeps the id, and setNewData replays the kept
 * ids.
 */
package com.talsavia.piping.store.base;

import android.util.SparseArray;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.talsavia.piping.bill.IBillManager;

import indi.shinado.piping.downloadable.Payable;

import java.util.HashSet;
import java.util.List;

public abstract class PayableAdapter<T extends Payable, K extends BaseViewHolder> extends BaseQuickAdapter<T, K> {

    protected SparseArray<String> skus = new SparseArray<>();
    private IBillManager billManager;

    // server ids marked as purchased before any data was set
    private HashSet<Integer> pendingPurchases = new HashSet<>();

    public PayableAdapter(IBillManager billManager, int layoutResId) {
        super(layoutResId);
        this.billManager = billManager;
    }

    protected abstract void bindItem(K helper, T item);

    @Override
    protected void convert(K helper, T item) {
        // Binding is delegated in full to the subclass's bindItem.
        bindItem(helper, item);
    }

    void registerSku(int serverId, String sku){
        skus.put(serverId, sku);
    }

    protected void refreshPayable(Payable payable) {
        List<T> data = getData();
        // The lookup uses equals; when no row matches, the whole list is refreshed.
        int index = data.indexOf(payable);
        if (index >= 0) {
            notifyItemChanged(index);
        } else notifyDataSetChanged();
    }

    @Override
    public void setNewData(List<T> newData) {
        super.setNewData(newData);
        if (!pendingPurchases.isEmpty()) {
            for (Integer s : pendingPurchases) {
                markPurchased(s);
            }
        }
    }

    void markPurchased(int serverId){

        List<T> data = getData();

        if (!data.isEmpty()) {
            for (Payable datum : data) {
                // Only the first item with this server id is marked.
                if (datum.getServerId() == serverId) {
                    datum.purchase();
                    refreshPayable(datum);
                    return;
                }
            }
        } else {
            pendingPurchases.add(serverId);
        }

    }

    protected boolean launchPurchase(int serverId){

        // Server id 42 with no registered SKU gives false and makes no billing call.
        String sku = skus.get(serverId);

        boolean skuExist = sku != null;
        if (skuExist) billManager.isPurchased(sku);

        return skuExist;
    }
}
