/*
 * Lists the installed apps whose activities answer either of two intent actions. load rebuilds the
 * list and then calls the listener before returning, and getIconPacks returns that same live list.
 */
package com.quanobex.iconpack

import android.content.Context
import android.content.Intent

/**
 * Finds the icon packs installed on the device: the apps that answer a launcher's icon-pack
 * intent.
 */
class IconPackManager {

    class IconPack(val packageName: String, val name: String)

    interface Listener {
        fun onLoaded()
    }

    private val iconPacks = ArrayList<IconPack>()

    fun getIconPacks(): List<IconPack> = iconPacks

    fun load(context: Context, listener: Listener) {
        iconPacks.clear()
        val pm = context.packageManager
        for (action in arrayOf("org.adw.launcher.THEMES", "com.gau.go.launcherex.theme")) {
            for (info in pm.queryIntentActivities(Intent(action), 0)) {
                val packageName = info.activityInfo.packageName
                // A package that answers both actions, or has several matching activities, is kept
                // once, under the label of its first match.
                if (iconPacks.none { it.packageName == packageName }) {
                    iconPacks.add(IconPack(packageName, info.loadLabel(pm).toString()))
                }
            }
        }
        listener.onLoaded()
    }
}
