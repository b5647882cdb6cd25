/*
 * Lets the user pick a launcher theme from a swipeable pager and then apply it. The pager starts
 * with a built-in default and a loading placeholder (sid -1). A remote query then swaps the
 * placeholder for the eligible downloaded themes, after which owned purchases are restored. The
 * apply button passes the shown theme to ThemeDownloadHelper, which either starts a billing
 * purchase and records the theme as pending, or applies its configuration JSON and opens
 * MainActivity. Storage permission is asked for when the screen is created, and refusing the
 * dialog leaves for MainActivity.
 */
package com.talsavia.piping.home.guide

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.os.Bundle
import android.os.Handler
import android.support.v4.app.ActivityCompat
import android.support.v4.view.PagerAdapter
import android.support.v4.view.ViewPager
import android.support.v7.app.AlertDialog
import android.util.SparseArray
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import billing.BillingManager

import com.talsavia.piping.bill.PurchaseCallback
import com.talsavia.piping.bill.PurchaseItem
import com.talsavia.piping.home.MainActivity
import com.talsavia.piping.store.theme.ThemeDownloadHelper
import com.talsavia.piping.store.theme.ThemeItem
import com.ss.common.base.AppThemeHelper
import com.ss.common.base.BaseActivity
import com.ss.common.util.CommonUtil

import general.PlatformsHelper

import indi.shinado.piping.downloadable.GeneralEntity
import indi.shinado.piping.pipes.impl.action.configuration.ConfigurationHelper
import indi.shinado.piping.saas.IFoundCallback
import indi.shinado.piping.saas.ISObject
import indi.shinado.piping.saas.SaasFactory
import indi.shinado.piping.settings.InternalConfigs
import indi.shinado.piping.utils.WrapImageLoader

import java.util.ArrayList

import com.ss.aris.R

/**
 * The pager's theme list is shared state, read by index through viewPager.currentItem, so every
 * lookup assumes the list and the pager agree on positions.
 */
class ThemeChooseActivity : BaseActivity() {

    /**
     * The "stores" preferences, used here only to record the newest remote update time.
     */
    lateinit var sp: SharedPreferences
    lateinit var applyBtn: TextView

    /**
     * Replaced on each apply click, so only the latest helper can be resumed by
     * cancelPendingDownload.
     */
    private var downloadHelper: ThemeDownloadHelper? = null
    private val billingManager = BillingManager()
    /**
     * Set when a theme needs payment and cleared once cancelPendingDownload has checked it.
     */
    private var pendingTheme: ThemeItem? = null
    private val themesAdapter = ThemesAdapter()

    /**
     * Keeps the themes in pager order, with index 0 the built-in default.
     */
    class ThemesAdapter : PagerAdapter() {
        private val itemViews = SparseArray<View>()
        private val themes = ArrayList<ThemeItem>()

        override fun getCount(): Int = themes.size

        override fun isViewFromObject(view: View, `object`: Any): Boolean
                = view == `object`

        // Each position's view is inflated once and cached in itemViews, so revisiting a page
        // reuses and rebinds the same view.
        override fun instantiateItem(container: ViewGroup?, position: Int): Any {
            var itemView = itemViews.get(position)
            if(itemView == null){
                itemView = LayoutInflater.from(container?.context)
                        .inflate(R.layout.item_theme_large, container, false)
                itemViews.put(position, itemView)
            }
            container?.addView(itemView)

            val theme = themes[position]
            // The placeholder shows only its loading view; real themes load their preview image
            // and name.
            if(theme.sid == -1){
                itemView.findViewById<View>(R.id.loadingView).visibility = View.VISIBLE
            }
            else{
                itemView.findViewById<View>(R.id.loadingView).visibility = View.GONE

                val loader = WrapImageLoader.getInstance()
                loader.displayImage(theme.preview,
                        R.drawable.placeholder_theme,
                        itemView.findViewById<ImageView>(R.id.screenshot))
                itemView.findViewById<TextView>(R.id.intro).text = theme.name
            }
            return itemView
        }

        // Detaches the cached view but keeps it in itemViews for reuse.
        override fun destroyItem(container: ViewGroup?, position: Int, `object`: Any) {
            container?.removeView(itemViews.get(position))
        }

        // Pages are built again after a change, so the placeholder's page shows the theme put in
        // its place.
        override fun getItemPosition(`object`: Any): Int = POSITION_NONE

        fun addTheme(theme: ThemeItem){
            themes.add(theme)
        }

        // Drops index 1, the loading placeholder added second in onCreate, then appends. For
        // example, [default, loading] plus three remote themes becomes [default, r1, r2, r3].
        fun replaceThemes(themes: ArrayList<ThemeItem>){
            this.themes.removeAt(1)
            this.themes.addAll(themes)
        }

        fun getThemes(): ArrayList<ThemeItem> = themes
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_theme_choose)
        sp = getSharedPreferences("stores", Context.MODE_PRIVATE)
        AppThemeHelper.applyDefaultTheme(this)

        val viewPager = findViewById<ViewPager>(R.id.viewPager)
        // The order matters: the default must sit at 0 and the placeholder at 1 for replaceThemes
        // to remove the right entry.
        themesAdapter.addTheme(createDefaultTheme())
        themesAdapter.addTheme(createLoadingTheme())
        viewPager.adapter = themesAdapter

        loadRemoteThemes()

        applyBtn = findViewById(R.id.btn_apply)
        // Applies whatever page is showing. The placeholder page is kept from reaching this
        // because the button is disabled there.
        applyBtn.setOnClickListener(View.OnClickListener { v ->
            val themeItem = themesAdapter.getThemes()[viewPager.currentItem]
            downloadTheme(themeItem)
        })

        viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {}

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}

            // Disables apply on the placeholder and updates the label to "apply" or the theme's
            // price.
            override fun onPageSelected(position: Int) {
                applyBtn.isEnabled = themesAdapter.getThemes()[position].sid != -1
                refreshApplyButton()
            }
        })

        // When the permission is missing, the user either grants it through the system request
        // with code 101, or declines and is sent straight to MainActivity.
        if (ActivityCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE")
                != PackageManager.PERMISSION_GRANTED) {
            AlertDialog.Builder(this)
                    .setTitle(R.string.grant_permission)
                    .setMessage(R.string.storage_permission_description)
                    .setPositiveButton(R.string.ok, DialogInterface.OnClickListener {
                        dialog, which ->
                        ActivityCompat.requestPermissions(this@ThemeChooseActivity,
                                arrayOf("android.permission.WRITE_EXTERNAL_STORAGE"),
                                101)
                        dialog.dismiss()
                    })
                    .setNegativeButton(R.string.no, DialogInterface.OnClickListener {
                        dialog, which ->
                        goToMain()
                        dialog.dismiss()
                    })
                    .show()

        }
    }

    /**
     * Shows a toast when code 101 comes back empty or denied. The screen stays open either way.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        if(requestCode != 101 || grantResults.isEmpty() || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
            Toast.makeText(this, R.string.storage_permission_denied, Toast.LENGTH_LONG).show()
        }
    }

    /**
     * Its url holds the default configuration JSON, not a download address.
     */
    private fun createDefaultTheme(): ThemeItem {
        val ret = ThemeItem()
        ret.sid = 1
        ret.name = "Default"
        ret.author = "Aris"
        ret.preview = "drawable://2130837618"
        ret.url = InternalConfigs(this).buildDefaultJson()
        return ret
    }

    /**
     * sid -1 marks the placeholder throughout: no preview, and apply disabled.
     */
    private fun createLoadingTheme(): ThemeItem {
        val ret = ThemeItem()
        ret.sid = -1
        return ret
    }

    /**
     * Results arrive newest first because the query orders by updatedAt descending.
     */
    private fun loadRemoteThemes() {
        SaasFactory.getQuery(this, "Pipe")
                .orderByDescending("updatedAt")
                .find(object : IFoundCallback {
                    override fun onFailed() {
                        // The placeholder goes, leaving the default theme.
                        themesAdapter.replaceThemes(ArrayList())
                        themesAdapter.notifyDataSetChanged()
                    }

                    override fun onFound(list: List<ISObject>?) {
                        val isPsPlatform = !PlatformsHelper.isRestrictedPlatform()
                        list?.let {
                            val out = ArrayList<ThemeItem>()
                            for((index,themeObj) in it.withIndex()){
                                val theme = GeneralEntity(themeObj, isPsPlatform)
                                // The newest entry's time is saved even if the filters below then
                                // skip that entry.
                                if(index == 0){
                                    sp.edit().putLong("lastUpdateTime", theme.updatedAt)
                                            .apply()
                                }

                                // Skips entries whose language doesn't fit the platform or that
                                // are disabled, then entries needing a newer app version than the
                                // running one.
                                if(!theme.isLangSupported(isPsPlatform) || !theme.enabled){
                                    continue
                                }

                                if(theme.targetVersion > CommonUtil.getVersionCode()){
                                    continue
                                }

                                // Every entry that passes is saved, but only type 5 entries with
                                // sid of at least 5023 are shown in the pager.
                                theme.save()
                                if(theme.type == 5 && theme.sid >= 5023) {
                                    out.add(ThemeItem(theme))
                                }


                            }
                            // An empty result still removes the placeholder, leaving only the
                            // default theme.
                            themesAdapter.replaceThemes(out)
                            themesAdapter.notifyDataSetChanged()
                            // The page shown may now hold a theme in the placeholder's place.
                            val shown = findViewById<ViewPager>(R.id.viewPager).currentItem
                            // Re-reads the current page because the page the user is on may have
                            // changed from the placeholder to a real theme.
                            applyBtn.isEnabled = themesAdapter.getThemes()[shown].sid != -1
                            restorePurchases()
                        }
                    }
                })
    }

    /**
     * Runs only after a successful load, so the themes it marks by sku are already in the list.
     */
    private fun restorePurchases() {
        billingManager.queryPurchases(this, object : PurchaseCallback {
            override fun onPurchased(foundPs: MutableList<PurchaseItem>?) {
                // Applies the result 200 ms after the callback instead of at once.
                Handler().postDelayed({
                    foundPs?.let{
                        for(found in foundPs){
                            // Every theme whose sku equals a found purchase's sku is marked
                            // purchased. After that the pages are rebuilt and the label is
                            // refreshed, so owned themes show "apply" rather than a price.
                            for(theme in themesAdapter.getThemes().filter { found.sku == it.sku }){
                                theme.purchase()
                            }
                        }
                        themesAdapter.notifyDataSetChanged()
                        refreshApplyButton()
                        // On restricted platforms, a theme still awaiting payment is resumed here
                        // instead of through a purchase flow.
                        if (PlatformsHelper.isRestrictedPlatform()) {
                            cancelPendingDownload()
                        }
                    }
                }, 200)
            }
        })
    }

    /**
     * Each click builds a new helper. What it does next depends on which callback it calls.
     */
    private fun downloadTheme(b: ThemeItem){
        downloadHelper = ThemeDownloadHelper(this, b, object : ThemeDownloadHelper.Callback{
            // Remembers the theme so a later restore can resume its download if the user is still
            // on it.
            override fun onPaymentRequired() {
                this@ThemeChooseActivity.pendingTheme = b
                billingManager.purchase(b.sku)
            }

            // A null item skips the configuration step but still leaves for MainActivity.
            override fun onApply(item: ThemeItem?) {
                item?.let{
                    ConfigurationHelper.applyConfigJson(item.url,
                            EmptyConsole(), InternalConfigs(this@ThemeChooseActivity))
                }
                goToMain()
            }
        })
        downloadHelper!!.apply()
    }

    private fun goToMain(){
        startActivity(Intent(this@ThemeChooseActivity, MainActivity::class.java))
        this@ThemeChooseActivity.finish()
    }

    /**
     * Free themes read "apply", while paid ones show their pricing text.
     */
    private fun refreshApplyButton(){
        val viewPager = findViewById<ViewPager>(talsavia.indi.piping.R.id.viewPager)
        val themeItem = themesAdapter.getThemes()[viewPager.currentItem]
        if(themeItem.isFree){
            applyBtn.setText(com.ss.aris.R.string.apply)
        }
        else{
            applyBtn.text = themeItem.pricing
        }
    }

    /**
     * Starts the pending download only if the pending theme is the page now shown. In every case
     * the pending theme is cleared, so it fires at most once.
     */
    private fun cancelPendingDownload(){
        pendingTheme?.let {
            val viewPager = findViewById<ViewPager>(talsavia.indi.piping.R.id.viewPager)
            if(pendingTheme == themesAdapter.getThemes()[viewPager.currentItem]){
                downloadHelper?.startDownload()
            }
            pendingTheme = null
        }
    }

}
