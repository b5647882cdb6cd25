/*
 * Store screen that shows only theme items. Entities reported by the base store fragment are
 * filtered by type and collected; when SKUs arrive, matching prices are copied onto those themes
 * and a child ThemePreviewStoreFragment is built from the list, replacing the progress indicator.
 * Purchase notifications are forwarded to that child, so they have effect only after SKUs have
 * loaded.
 */
package com.talsavia.piping.home.guide

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.talsavia.piping.store.BaseArisStoreFragment
import com.talsavia.piping.store.theme.ThemeItem
import com.talsavia.piping.terminal.TerminalActivity
import com.ss.aris.R
import com.ss.common.base.BaseTerminalActivity
import general.analystics.Analystics
import indi.shinado.piping.bill.SkuItem
import indi.shinado.piping.downloadable.BaseEntity

class ThemePreviewFragment : BaseArisStoreFragment() {

    companion object {
        fun launch(context: Context) {
            // Opens this fragment inside TerminalActivity, passing null arguments.
            BaseTerminalActivity.launch(context, TerminalActivity::class.java, ThemePreviewFragment::class.java, null, 0)
        }
    }

    private var themeStoreFragment: ThemePreviewStoreFragment? = null

    private val themeItems = ArrayList<ThemeItem>()

    override fun onPurchased(sid: Int) {
        // Before onSkusLoaded creates the child, the reference is null and the purchase mark is
        // dropped.
        themeStoreFragment?.markPurchased(sid)
    }

    override fun onEntityLoaded(entity: BaseEntity?) {
        //exclude all except themes
        if (entity?.type == 5) themeItems.add(ThemeItem(entity))
    }

    override fun onSkusLoaded(skuList: List<SkuItem>?) {
        //update theme list price
        skuList?.filter { it.productId.contains("theme", false) }?.forEach { sku ->
            themeItems.filter {
                (sku.sid == it.sid)
            }.forEach { it.pricing = sku.price }
        }

        // The progress bar is hidden once prices are known, whether or not any SKU matched.
        view?.findViewById<View>(R.id.progressBar)?.visibility = View.GONE

        val themesFragment = ThemePreviewStoreFragment.newInstance(themeItems)
        // Kept so onPurchased can reach the child later.
        themeStoreFragment = themesFragment
        childFragmentManager.beginTransaction()
            .replace(R.id.themes_placeholder, themesFragment)
            .commitAllowingStateLoss()
    }

    override fun shouldRestorePurchases(): Boolean {
        return true
    }

    override fun isLoadEnabled(): Boolean {
        // Store loading is turned off when the arguments already carry a "themes" entry.
        return !arguments.containsKey("themes")
    }

    override fun onCreateView(
        inflater: LayoutInflater?, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater?.inflate(R.layout.fragment_theme_preview, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Records a launch event each time the view is created.
        Analystics.logEvent(context, "ThemeChooseLaunch")

        (activity as BaseTerminalActivity).setTitle(getString(R.string.choose_theme))
    }
}
