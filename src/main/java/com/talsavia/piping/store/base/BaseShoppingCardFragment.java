/*
 * Base for a titled store section that lists items in a RecyclerView, either as a two-column grid
 * or as a horizontal row. Subclasses choose the layout, adapter and title. onViewCreated builds
 * the list and registers on the EventBus, and onDestroyView unregisters. For items passed to
 * setItems or addItem, the SKU of each non-free Payable is recorded in the adapter under its
 * server id, so later purchase events and markPurchased can reach it.
 */
package com.talsavia.piping.store.base;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.talsavia.piping.bill.IBillManager;
import com.talsavia.piping.store.ArisStoreFragment;
import com.talsavia.piping.store.BaseArisStoreFragment;
import com.ss.aris.R;
import com.ss.common.base.BaseFragment;

import indi.shinado.piping.downloadable.Downloadable;
import indi.shinado.piping.downloadable.Payable;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public abstract class BaseShoppingCardFragment extends BaseFragment {

    protected RecyclerView recyclerView;
    private TextView subTitle;
    protected BaseQuickAdapter adapter;

    /**
     * The server id is the text after the last underscore: "theme_pro_42" gives 42. A SKU with no
     * underscore is parsed whole, and non-numeric text throws NumberFormatException.
     */
    private int parseServerId(String sku){
        String serverId = sku.substring(sku.lastIndexOf("_") + 1);
        return Integer.parseInt(serverId);
    }

    private void registerSkus(List data){
        for (Object obj : data) {
            if (obj instanceof Payable) {
                Payable payable = (Payable) obj;
                if (!payable.isFree()) {
                    String sku = payable.getSku();
                    // If the data holds any non-free Payable, the adapter must be a PayableAdapter
                    // or this cast throws.
                    PayableAdapter payableAdapter = (PayableAdapter) adapter;
                    payableAdapter.registerSku(parseServerId(sku), sku);
                }
            }
        }
    }

    public void markPurchased(int serverId){
        // For any other adapter the call is ignored.
        if (adapter instanceof PayableAdapter) {
            PayableAdapter payableAdapter = (PayableAdapter) adapter;
            payableAdapter.markPurchased(serverId);
        }
    }

    protected boolean isGridLayout(){
        return false;
    }

    /**
     * Use only after onViewCreated, because subTitle is assigned there.
     */
    protected void setActionButton(int stringRes, View.OnClickListener onClickListener){
        subTitle.setText(stringRes);
        subTitle.setOnClickListener(onClickListener);
    }

    protected abstract boolean isCardLayout();

    protected abstract BaseQuickAdapter createAdapter();

    protected abstract int getTitleRes();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(isCardLayout() ? R.layout.layout_store_card : R.layout.layout_store_frame, container, false);
    }

    public void addItem(Object item){
        // New items go to the top of the list; the same SKU rule as registerSkus applies.
        adapter.addData(0, item);
        if (item instanceof Payable) {
            Payable payable = (Payable) item;
            if (!payable.isFree()) {
                String sku = payable.getSku();
                PayableAdapter payableAdapter = (PayableAdapter) adapter;
                payableAdapter.registerSku(parseServerId(sku), sku);
            }

        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onPurchaseClicked(PurchaseEvent event){
        if (adapter instanceof PayableAdapter) {
            PayableAdapter payableAdapter = (PayableAdapter) adapter;
            // Downloadable is checked before Payable; either way the item's server id selects the
            // SKU.
            if (event.item instanceof Downloadable) payableAdapter.launchPurchase(((Downloadable)event.item).getServerId());
            else if (event.item instanceof Payable) payableAdapter.launchPurchase(((Payable)event.item).getServerId());
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((TextView)view.findViewById(R.id.title)).setText(getTitleRes());

        subTitle = view.findViewById(R.id.sub_title);

        // The adapter exists only from here on; setItems and addItem need it.
        adapter = createAdapter();
        recyclerView = view.findViewById(R.id.recyclerView);
        // GridLayoutManager is a LinearLayoutManager, so one variable holds either choice.
        LinearLayoutManager layoutManager = isGridLayout() ? new GridLayoutManager(getContext(), 2) : new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

        // Registration here is paired with the unregister in onDestroyView.
        EventBus.getDefault().register(this);
    }

    protected void setItems(List data){
        adapter.setNewData(data);
        registerSkus(data);
    }

    public IBillManager getBillManager(){
        // Only works when the parent fragment is a store: an ArisStoreFragment or a
        // BaseArisStoreFragment.
        if (getParentFragment() instanceof BaseArisStoreFragment) {
            return ((BaseArisStoreFragment) getParentFragment()).getBillManager();
        }
        // Any other parent fails here, either on the cast or, with no parent, on the call.
        return ((ArisStoreFragment) getParentFragment()).getBillManager();
    }
}
