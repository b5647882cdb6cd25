/*
 * Widget version of BaseItemPicker: it offers every WidgetItem row stored through ActiveAndroid
 * and stores the chosen one's server id in InternalConfigs as the widget id.
 */
package com.talsavia.piping.ariswidget

import com.activeandroid.query.Select
import com.talsavia.piping.home.BaseItemPicker
import com.ss.aris.R
import indi.shinado.piping.pipes.impl.widget.WidgetApplyEvent
import indi.shinado.piping.widgets.WidgetItem
import org.greenrobot.eventbus.EventBus

class ArisWidgetPicker : BaseItemPicker<WidgetItem>() {

    override fun getTitleRes(): Int {
        return R.string.select_widget
    }

    override fun applyItem(item: WidgetItem?) {
        // Deselecting stores -1 and still posts the event, with a null item, so subscribers also
        // learn of the removal.
        configs.setWidgetId(item?.serverId ?: -1)
        EventBus.getDefault().post(WidgetApplyEvent(item))
    }

    override fun loadItems(): MutableList<WidgetItem?> {
        return Select().from(WidgetItem::class.java).execute()
    }

    override fun loadSelectedId(): Int {
        return configs.getWidgetId()
    }


}
