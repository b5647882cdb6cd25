/*
 * Base for dialogs that let the user pick one downloadable item and apply or un-apply it. init
 * must run first. It sets context and configs, reads the applied id with loadSelectedId and loads
 * entries with loadItems. It then shows either an empty-state dialog or a horizontal grid.
 * Subclasses supply the title, the loading and applyItem. The grid keeps selectedId in step with
 * each tap and calls applyItem with the tapped item or null.
 */
package com.talsavia.piping.home

import android.content.Context
import android.support.annotation.StringRes
import android.support.v7.app.AlertDialog
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.ss.aris.R
import indi.shinado.piping.abstraction.TerminalHelper
import indi.shinado.piping.downloadable.PayableDownloadable
import indi.shinado.piping.settings.InternalConfigs
import indi.shinado.piping.utils.WrapImageLoader

abstract class BaseItemPicker<T : PayableDownloadable> {

    private lateinit var dialog: AlertDialog
    /**
     * Server id of the applied item, or -1 for none. It is compared with each item's serverId to
     * mark the applied tile and to decide whether a tap selects or deselects.
     */
    private var selectedId: Int = -1
    lateinit var context: Context
    lateinit var configs: InternalConfigs

    /**
     * Used when loadItems returns nothing. Yes hands off to TerminalHelper.launch with fixed
     * arguments and then closes; No only closes.
     */
    private fun showEmptyDialog(context: Context) {
        AlertDialog.Builder(context, R.style.AppCompatAlertDialogStyle)
            .setTitle(R.string.oops)
            .setMessage(R.string.no_items)
            .setPositiveButton(
                R.string.yes
            ) { dialogInterface, _ ->
                TerminalHelper.launch(
                    context,
                    2,
                    1048592
                )
                dialogInterface.dismiss()
            }
            .setNegativeButton(
                R.string.no
            ) { dialogInterface, _ -> dialogInterface.dismiss() }
            .show()
    }

    @StringRes
    abstract fun getTitleRes(): Int

    fun init(context: Context) {
        this.context = context
        configs = InternalConfigs(context)
        // Read before building the grid, so the first render already marks the applied tile.
        selectedId = loadSelectedId()
        val list = loadItems()
        // Logging only; null entries from loadItems are kept and will render as extra more tiles.
        list.forEach {
            if (it == null) {
                Log.d("ConsolePicker", "c is null")
            } else {
                Log.d("ConsolePicker", "${it.name}:${it.className}")
            }
        }
        // An empty list goes to the empty dialog before the more tile is added, so the grid never
        // shows that tile alone.
        if (list.isEmpty()) {
            showEmptyDialog(context)
        } else {
            // trailing null entry is shown as the "more" tile
            list.add(null)
            showPicker(context, list)
        }
    }

    fun showPicker(context: Context, list: MutableList<T?>) {
        val view = LayoutInflater.from(context).inflate(R.layout.layout_widget_picker, null, false)
        val recyclerView = view.findViewById<RecyclerView>(R.id.recyclerView)
        // Two rows that scroll sideways; items fill each column top to bottom, then move to the
        // next column.
        recyclerView.layoutManager = GridLayoutManager(context, 2, LinearLayoutManager.HORIZONTAL, false)
        val pickerAdapter: BaseQuickAdapter<T?, BaseViewHolder> = object :
            BaseQuickAdapter<T?, BaseViewHolder>(R.layout.item_base_picker, list) {
            override fun convert(helper: BaseViewHolder?, item: T?) {
                helper?.let {
                    // A null entry is the more tile, with the placeholder image and the more label
                    // always visible.
                    if (item == null) {
                        it.setImageResource(R.id.preview, R.drawable.placeholder_console)
                        it.setText(R.id.text_applied, R.string.more)
                        it.setVisible(R.id.text_applied, true)
                    } else {
                        WrapImageLoader.getInstance().displayImage(item.preview, R.drawable.placeholder_console, it.getView(R.id.preview))
                        // Only the tile whose serverId equals selectedId shows its label, reading
                        // applied; the other tiles keep the label hidden.
                        val selected = selectedId == item.serverId
                        it.setVisible(R.id.text_applied, selected)
                        it.setText(R.id.text_applied, if (selected) R.string.applied else R.string.apply)
                    }
                    // Only the preview image is clickable, so taps arrive through the child-click
                    // listener rather than an item click.
                    it.addOnClickListener(R.id.preview)
                }
            }
        }
        recyclerView.adapter = pickerAdapter
        pickerAdapter.setOnItemChildClickListener(object : BaseQuickAdapter.OnItemChildClickListener {
            override fun onItemChildClick(adapter: BaseQuickAdapter<Any, BaseViewHolder>?, view: View?, position: Int) {
                // The position indexes the same list, so the trailing null entry gives the more
                // action.
                val item = pickerAdapter.getItem(position) as PayableDownloadable?
                if (item == null) {
                    TerminalHelper.launch(
                        context,
                        2,
                        1048592
                    )
                    // By the time any tap arrives, dialog has already been assigned below, because
                    // taps come only after show().
                    dialog.dismiss()
                } else {
                    // Toggle: with selectedId 7, tapping item 7 sets -1 and calls applyItem(null);
                    // tapping item 9 sets 9 and calls applyItem with item 9.
                    if (selectedId == item.serverId) {
                        selectedId = -1
                        applyItem(null)
                    } else {
                        selectedId = item.serverId
                        applyItem(item as T)
                    }
                    // A full refresh so both the previously applied tile and the new one redraw
                    // their labels.
                    pickerAdapter.notifyDataSetChanged()
                }
            }
        })
        // Kept so the more action can close the picker.
        dialog = AlertDialog.Builder(context, R.style.AppCompatAlertDialogStyle)
            .setTitle(getTitleRes())
            .setView(view)
            .show()
    }

    abstract fun applyItem(item: T?)

    abstract fun loadItems(): MutableList<T?>

    abstract fun loadSelectedId(): Int

}
