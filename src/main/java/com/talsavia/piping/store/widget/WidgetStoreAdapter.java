/*
 * Connects the widget store list to the stored widget setting and the event bus. On construction
 * it looks up the widget whose id is saved in InternalConfigs and remembers its name as the
 * applied one. Applying a widget saves its server id, updates that name, and posts a
 * WidgetApplyEvent. A downloaded item is handed on as a WidgetDownloadEvent instead.
 */
package com.talsavia.piping.store.widget;

import android.content.Context;

import com.talsavia.piping.bill.IBillManager;
import com.talsavia.piping.store.ApplicableItemAdapter;

import indi.shinado.piping.pipes.impl.widget.WidgetApplyEvent;
import indi.shinado.piping.pipes.impl.widget.WidgetDownloadEvent;
import indi.shinado.piping.settings.InternalConfigs;
import indi.shinado.piping.widgets.WidgetItem;

import org.greenrobot.eventbus.EventBus;

public class WidgetStoreAdapter extends ApplicableItemAdapter<WidgetItem> {
    private InternalConfigs configs;
    private String currentName;

    WidgetStoreAdapter(Context context, IBillManager billManager, int layoutResId) {
        super(context, billManager, layoutResId);

        configs = new InternalConfigs(context);
        WidgetItem item = new WidgetItem().getById(configs.getWidgetId());
        // If the saved id matches no item, currentName stays null and no entry is reported as
        // applied.
        if (item != null) currentName = item.name;
    }

    @Override
    protected void onApplyDownloaded(WidgetItem item) {
        EventBus.getDefault().post(new WidgetDownloadEvent(item));
    }

    @Override
    protected String getAppliedName() {
        // Served from the cached name rather than re-reading the saved config, so it stays in step
        // only through onItemApplied.
        return currentName;
    }

    @Override
    protected void onItemApplied(WidgetItem widget) {
        configs.setWidgetId(widget.getServerId());
        // Updated together with the saved id so the list can mark the new widget as applied right
        // away.
        currentName = widget.name;
        EventBus.getDefault().post(new WidgetApplyEvent(widget));
    }
}
