/*
 * Shows a store list of widget items that arrive as a serializable list in the fragment arguments
 * and are passed to the base shopping-card fragment once the view exists. When an item is
 * refreshed, the new copy is marked downloaded if a stored WidgetItem row has the same server id,
 * and is flagged for update when its version code is higher than the old copy's. Rows come from
 * WidgetStoreAdapter with the item_widget layout.
 */
package com.talsavia.piping.store.widget

import android.os.Bundle
import android.view.View
import com.activeandroid.query.Select
import com.chad.library.adapter.base.BaseQuickAdapter
import com.talsavia.piping.store.base.BaseDownloadableShoppingCardFragment
import com.ss.aris.R
import indi.shinado.piping.downloadable.Downloadable
import indi.shinado.piping.widgets.WidgetItem
import java.util.ArrayList
import java.util.HashMap

class WidgetStoreFragment : BaseDownloadableShoppingCardFragment() {

    companion object {
        /**
         * Use this factory, because onViewCreated reads the "list" argument with !!, so a fragment
         * built without it fails there.
         */
        fun newInstance(list: ArrayList<WidgetItem>): WidgetStoreFragment{
            val fragment = WidgetStoreFragment()
            val bundle = Bundle()
            bundle.putSerializable("list", list)
            fragment.arguments = bundle
            return fragment
        }
    }

    private var viewCache: HashMap<*, *>? = null

    override fun getTitleRes() = R.string.widgets

    override fun isCardLayout() = false

    fun clearCache() {
        viewCache?.clear()
    }

    /**
     * Both arguments are cast to WidgetItem, so any other Downloadable type throws. With old
     * version 3 and new version 4, new.update() runs and needUpdate is set. With equal versions,
     * or a null old, only the downloaded flag is set.
     */
    override fun updateItem(old: Downloadable?, new: Downloadable) {
        (new as WidgetItem).isDownloaded =
                Select().from(WidgetItem::class.java).where("cId = ?", new.getServerId()).exists()

        if (old != null && new.versionCode > (old as WidgetItem).versionCode){
            new.update()
            new.needUpdate = true
        }
    }

    override fun createAdapter(): BaseQuickAdapter<*, *>
        = WidgetStoreAdapter(context, billManager, R.layout.item_widget)

    override fun onDestroyView() {
        super.onDestroyView()
        clearCache()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The list is read back under the same "list" key that newInstance wrote.
        setItems(arguments!!.getSerializable("list") as ArrayList<WidgetItem>)
    }

}
