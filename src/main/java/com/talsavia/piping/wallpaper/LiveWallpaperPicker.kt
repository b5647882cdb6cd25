/*
 * Opens a dialog listing the stored live wallpaper items in a horizontal row, followed by a
 * trailing "more" entry. The user can apply an item as wallpaper or as console. Applied state is
 * kept twice: as server ids in InternalConfigs, and as item names in wallpaperName and
 * consoleName, which the adapter compares to choose each row's labels. Applying an item to one
 * role first clears it from the other role. Each change posts an ApplyWallpaperEvent on the
 * default EventBus, with a null item meaning cleared. open must run before showDialog because it
 * sets configs.
 */
package com.talsavia.piping.wallpaper

import android.content.Context
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import com.activeandroid.query.Select
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.ss.aris.R
import indi.shinado.piping.abstraction.TerminalHelper
import indi.shinado.piping.addons.wallpaper.ApplyWallpaperEvent
import indi.shinado.piping.addons.wallpaper.LiveWallpaperItem
import indi.shinado.piping.settings.InternalConfigs
import indi.shinado.piping.utils.WrapImageLoader
import org.greenrobot.eventbus.EventBus

class LiveWallpaperPicker{
    /**
     * Rows are matched by name, not id, so two items with the same name show the same applied
     * state.
     */
    private var wallpaperName = ""
    private var consoleName = ""

    /**
     * -1 means no row is open. Only the row at this position shows its button_layout.
     */
    private var selectedPosition = -1
    private lateinit var configs: InternalConfigs

    fun open(context: Context){
        configs = InternalConfigs(context)

        // These ids are turned into names below. An id that matches no item leaves its name empty.
        val consoleId = configs.consoleLwId
        val wallpaperId = configs.appliedLwId
        val list = Select().from(LiveWallpaperItem::class.java).execute<LiveWallpaperItem>()
        // The placeholder is always last. The adapter and the click listener both recognise "more"
        // only by its last position.
        list.add(LiveWallpaperItem())    //placeholder for more
        for (item in list) {
            if (item.getServerId() == consoleId){ consoleName = item.name?:"" }
            if (item.getServerId() == wallpaperId){ wallpaperName = item.name?:"" }
        }
        showDialog(context, list)
    }

    fun showDialog(context: Context, list: List<LiveWallpaperItem>) {
        val content = LayoutInflater.from(context).inflate(R.layout.layout_wallpaper_picker, null, false)

        val recyclerView = content.findViewById(R.id.recyclerView) as RecyclerView

        recyclerView.setLayoutManager(LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false))

        val wallpaperAdapter = object: BaseQuickAdapter<LiveWallpaperItem, BaseViewHolder>(R.layout.item_wallpaper_picker, list) {
            override fun convert(holder: BaseViewHolder?, item: LiveWallpaperItem?) {
                if (holder != null && item != null){
                    val position = holder.adapterPosition

                    // The last row shows the placeholder image and the "more" label and skips the
                    // applied-state checks.
                    if (position == itemCount - 1){
                        holder.setImageResource(R.id.preview, R.drawable.placeholder_wallpaper)
                        holder.setVisible(R.id.text_applied, true)
                        holder.setText(R.id.text_applied, R.string.more)
                    }else{
                        WrapImageLoader.getInstance().displayImage(item.preview, holder.getView<ImageView>(R.id.preview))

                        // The console check comes first, so if both names matched, the row would
                        // show the console labels.
                        if (consoleName == item.name){
                            holder.setVisible(R.id.text_applied, true)
                            holder.setText(R.id.text_applied, R.string.applied_console)
                            holder.setText(R.id.btn_apply_console, R.string.clear)
                            holder.setText(R.id.btn_apply_wallpaper, R.string.wallpaper)
                        }else if (wallpaperName == item.name) {
                            holder.setVisible(R.id.text_applied, true)
                            holder.setText(R.id.text_applied, R.string.applied_wallpaper)
                            holder.setText(R.id.btn_apply_console, R.string.console)
                            holder.setText(R.id.btn_apply_wallpaper, R.string.clear)
                        } else{
                            holder.setVisible(R.id.text_applied, false)
                            holder.setText(R.id.btn_apply_console, R.string.console)
                            holder.setText(R.id.btn_apply_wallpaper, R.string.wallpaper)
                        }
                    }
                    // Every bind resets visibility, so after notifyDataSetChanged only the
                    // selected row keeps its buttons.
                    holder.setVisible(R.id.button_layout, selectedPosition == position)

                    holder.setOnClickListener(R.id.btn_apply_wallpaper, object : View.OnClickListener{
                        override fun onClick(v: View?) {
                            //reset previous
                            if (wallpaperName == item.name){
                               resetWallpaper()
                            } else{
                                if (consoleName == item.name){
                                    resetConsole()
                                }

                                //apply new one
                                configs.appliedLwId = item.getServerId()
                                wallpaperName = item.name?:""
                                EventBus.getDefault().post(ApplyWallpaperEvent(item, LiveWallpaperItem.TYPE_WALLPAPER))
                            }

                            // Closes the button row and rebinds all rows so their labels match the
                            // new names.
                            resetSelection(holder, position)
                        }
                    })
                    holder.setOnClickListener(R.id.btn_apply_console, object : View.OnClickListener{
                        override fun onClick(v: View?) {
                            //reset previous
                            if (consoleName == item.name){
                                resetConsole()
                            } else{
                                if (wallpaperName == item.name){
                                    resetWallpaper()
                                }

                                //apply new one
                                configs.consoleLwId = item.getServerId()
                                consoleName = item.name?:""
                                EventBus.getDefault().post(ApplyWallpaperEvent(item, LiveWallpaperItem.TYPE_CONSOLE))
                            }

                            resetSelection(holder, position)
                        }
                    })
                    // Only the preview is registered as a child click, and that click opens or
                    // closes the button row.
                    holder.addOnClickListener(R.id.preview)
                }
            }

            private fun resetWallpaper() {
                // -1 is the stored id meaning nothing is applied.
                configs.appliedLwId = -1
                wallpaperName = ""
                EventBus.getDefault().post(ApplyWallpaperEvent(null, LiveWallpaperItem.TYPE_WALLPAPER))
            }

            private fun resetConsole() {
                configs.consoleLwId = -1
                consoleName = ""
                EventBus.getDefault().post(ApplyWallpaperEvent(null, LiveWallpaperItem.TYPE_CONSOLE))
            }

            private fun resetSelection(holder: BaseViewHolder, position: Int) {
                selectedPosition = -1
                holder.setVisible(R.id.button_layout, false)
                notifyDataSetChanged()
            }
        }
        recyclerView.setAdapter(wallpaperAdapter)

        val dialog = android.support.v7.app.AlertDialog.Builder(context, R.style.AppCompatAlertDialogStyle)
                .setTitle(R.string.select_live_wallpaper)
                .setView(content)
                .create()
        // Tapping the preview of the last entry calls TerminalHelper.launch. Tapping any other
        // preview toggles its row: tapping the same row twice closes it again.
        wallpaperAdapter.setOnItemChildClickListener { _, _, position ->
            if (position == wallpaperAdapter.itemCount - 1){
                TerminalHelper.launch(context, 2, 1048592)
            }else{
                selectedPosition = if (selectedPosition == position) -1 else position
                wallpaperAdapter.notifyDataSetChanged()
            }
        }
        dialog.show()
    }
}
