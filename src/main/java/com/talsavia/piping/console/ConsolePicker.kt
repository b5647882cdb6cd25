/*
 * Console version of BaseItemPicker: it offers every stored ConsoleItem and keeps the applied
 * one's server id as the console wallpaper setting in InternalConfigs.
 */
package com.talsavia.piping.console

import com.activeandroid.query.Select
import com.talsavia.piping.home.BaseItemPicker
import com.ss.aris.R
import indi.shinado.piping.addons.console.ConsoleApplyEvent
import indi.shinado.piping.addons.console.ConsoleItem
import org.greenrobot.eventbus.EventBus

class ConsolePicker : BaseItemPicker<ConsoleItem>() {

    override fun getTitleRes(): Int {
        return R.string.select_console
    }

    override fun applyItem(item: ConsoleItem?) {
        // Deselecting stores -1; the ConsoleApplyEvent is posted on the default EventBus in both
        // cases, and carries null after a deselect.
        configs.setConsoleWallpaper(item?.serverId ?: -1)
        EventBus.getDefault().post(ConsoleApplyEvent(item))
    }

    override fun loadItems(): MutableList<ConsoleItem?> {
        return Select().from(ConsoleItem::class.java).execute()
    }

    override fun loadSelectedId(): Int {
        return configs.getConsoleWallpaper()
    }


}
