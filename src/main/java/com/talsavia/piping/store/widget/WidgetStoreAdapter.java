package com.talsavia.piping.store.widget;

import android.content.Context;

import com.talsavia.piping.bill.IBillManager;
import com.talsavia.piping.store.ApplicableItemAdapter;

import indi.shinado.piping.pipes.impl.widget.WidgetApplyEvent;
import indi.shinado.piping.pipes.impl.widget.WidgetDownloadEvent;
import indi.shinado.piping.settings.InternalConfigs;
import indi.shinado.piping.widgets.WidgetItem;

import org.greenrobot.eventbus.EventBus;

/**
 * Store adapter for widgets; it keeps track of which widget is applied so the list can mark it.
 */
public class WidgetStoreAdapter extends ApplicableItemAdapter<WidgetItem> {
    private InternalConfigs configs;
    private String currentName;

    WidgetStoreAdapter(Context context, IBillManager billManager, int cellRes) {
        super(context, billManager, cellRes);

        configs = new InternalConfigs(context);
        // Looks up the stored widget id; if no item matches, currentName stays null and no entry
        // shows as applied.
        WidgetItem item = (WidgetItem) new WidgetItem().getById(configs.getWidgetId());
        if (item != null) currentName = item.name;
    }

    @Override
    protected void onApplyDownloaded(WidgetItem item) {
        EventBus.getDefault().post(new WidgetDownloadEvent(item));
    }

    @Override
    protected String getAppliedName() {
        return currentName;
    }

    /**
     * Saves the id, updates the cached name so the list shows the change at once, then tells
     * listeners.
     */
    @Override
    protected void onItemApplied(WidgetItem payable) {
        configs.setWidgetId(payable.getServerId());
        currentName = payable.name;
        EventBus.getDefault().post(new WidgetApplyEvent(payable));
    }
}
