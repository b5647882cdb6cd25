/*
 * Shows a single-choice dialog listing the icon packs stored in the database and the packs found
 * by IconPackManager, with "NONE" as the first entry. The list is built only after IconPackManager
 * reports that loading finished. Two parallel lists keep display names and package names at
 * matching indexes. Picking an entry saves both values to InternalConfigs, notifies the listener
 * and shows a confirmation dialog.
 */
package com.quanobex.iconpack

import android.content.Context
import android.support.v7.app.AlertDialog
import com.activeandroid.query.Select
import com.talsavia.core.R
import indi.shinado.piping.addons.icons.IconPackItem
import indi.shinado.piping.settings.InternalConfigs

class IconPackDialog {

    interface OnIconPackApplyListener {
        fun onIconPackSelected(packName: String)
    }

    fun selectIconPack(context: Context, listener: OnIconPackApplyListener) {
        val config = InternalConfigs(context)
        val manager = IconPackManager()
        manager.load(context, object : IconPackManager.Listener {
            override fun onLoaded() {
                val dbIconPacks = Select().from(IconPackItem::class.java).execute<IconPackItem>()
                val internalIconPacks = manager.getIconPacks()
                val packs = ArrayList<String>()
                val packageNames = ArrayList<String>()
                val noneOption = "NONE"
                packs.add(noneOption)
                // The "NONE" entry pairs with an empty package name, so choosing it stores an
                // empty icon pack.
                packageNames.add("")
                for (dbPack in dbIconPacks) {
                    // Database rows are de-duplicated by package name, but the internal packs
                    // added below are not checked.
                    if (!packageNames.contains(dbPack.packageName)) {
                        packs.add(dbPack.name)
                        packageNames.add(dbPack.packageName)
                    }
                }
                for (internalPack in internalIconPacks) {
                    packs.add(internalPack.name)
                    packageNames.add(internalPack.packageName)
                }

                if (packs.isNotEmpty()) {
                    val packNames = packs.toTypedArray()
                    // preselect the currently applied pack, defaulting to the first entry
                    var selected = 0
                    // For example, if the stored pack matches the first database entry, its index
                    // is 1, because "NONE" sits at 0.
                    for ((index, value) in packageNames.withIndex()) {
                        if (value == config.getIconPack()) {
                            selected = index
                            break
                        }
                    }
                    AlertDialog.Builder(context)
                            .setTitle(R.string.select_icon_pack)
                            .setSingleChoiceItems(packNames, selected) { dialogInterface, which ->
                                val name = packs[which]
                                // The display name and the package name are stored separately, and
                                // the listener receives only the display name.
                                config.setIconPackName(name)
                                config.setIconPack(packageNames[which])

                                dialogInterface.dismiss()
                                listener.onIconPackSelected(name)
                                showIconPackApplied(context)

                            }
                            .show()
                } else {
                    showIconPackNotFound(context)
                }
            }
        })
    }

    fun showIconPackApplied(context: Context) {
        AlertDialog.Builder(context)
                .setTitle(R.string.tips)
                .setMessage(R.string.icon_pack_applied)
                .setPositiveButton(R.string.ok) { dialog, _ -> dialog.dismiss() }
                .show()
    }

    fun showIconPackNotFound(context: Context) {
        AlertDialog.Builder(context)
                .setTitle(R.string.oops)
                .setMessage(R.string.icon_pack_not_found)
                .setPositiveButton(R.string.ok) { dialog, _ -> dialog.dismiss() }
                .show()

    }
}
