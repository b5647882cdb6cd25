/*
 * Swaps whatever the launcher's drawer view holds for one freshly inflated layout, and turns the
 * drawer callbacks inherited from BaseFolderMenu into no-ops. The init block runs once, at
 * construction. Widgets are hosted in two views inside the inflated content.
 */
package com.talsavia.piping.home.z

import android.app.Activity
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.ss.aris.R

import indi.shinado.piping.core.AbsPipeManager

class NoDrawerMenu(launcher: Activity, pipeManager: AbsPipeManager) : BaseFolderMenu(launcher, pipeManager) {

    init{
        // A layout without R.id.drawer makes this cast throw, so construction fails.
        val drawer = launcher.findViewById(R.id.drawer) as ViewGroup
        // Inflating with attachToRoot false and adding the view by hand lets the old children be
        // cleared first.
        val contentRoot: View = LayoutInflater.from(launcher).inflate(R.layout.interface_v, drawer, false)
        drawer.removeAllViews()
        drawer.addView(contentRoot)
    }
    override fun setCurrentPage(page: Int) {

    }

    override fun setDrawerVisible(visible: Boolean) {

    }

    /**
     * There is no list here, so callers get null and must handle it.
     */
    override fun getRecyclerView(): RecyclerView? {
        return null
    }

    override fun onDrawerClosed() {

    }

    override fun getWidgetContainerId(): Int {
        return R.id.contentWidgetHolder
    }

    override fun getWidgetEditorId(): Int {
        return R.id.contentWidgetEditable
    }
}
