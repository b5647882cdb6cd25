/*
 * Shows the about screen: the app name with its version, and a set of rows whose clicks all go
 * through one listener to an action method. When the view is created, two background checks start.
 * On the Google Play build, a billing wrapper loads purchase history and may relabel the premium
 * row. An HTTP request whose success sets playStoreAvailable is also sent, and rateApp later reads
 * that flag to choose a store page. Which rows are visible depends on the build and on whether a
 * certain package is installed.
 */
package com.talsavia.piping.about

import android.annotation.SuppressLint
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView

import billing.BillManagerWrap

import com.talsavia.piping.bill.PurchaseItem
import com.talsavia.piping.dialog.DialogAris
import com.talsavia.piping.utils.Methods
import com.ss.aris.open.dialog.IDialog
import com.ss.aris.open.util.HttpUtil
import com.ss.common.base.BaseFragment
import com.ss.common.base.BaseTerminalActivity
import com.ss.common.util.CommonUtil

import general.PlatformsHelper

import indi.shinado.piping.bill.PurchaseHistoryCallback
import indi.shinado.piping.bill.PurchaseItemCallback
import indi.shinado.piping.pipes.SystemInfo
import indi.shinado.piping.utils.WebsiteUtil

import talsavia.indi.piping.R

class AboutFragment : BaseFragment() {


    /**
     * Set only by a successful response in loadLegalDocument and false until then, so tapping rate
     * before that response arrives opens the non-Play store page.
     */
    private var playStoreAvailable: Boolean = false
    /**
     * Assigned only in checkPremiumStatus on the Google Play build; goPremium reads it, and the
     * premium row is hidden on every other build.
     */
    private lateinit var billManager: BillManagerWrap

    override fun onCreateView(
        inflater: LayoutInflater?,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater?.inflate(com.ss.aris.R.layout.fragment_about, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Null or empty names return false without asking the package manager; otherwise a
     * NameNotFoundException means not installed, and the GET_UNINSTALLED_PACKAGES flag also counts
     * apps removed with their data kept.
     */
    private fun isPackageInstalled(packageName: String?): Boolean {
        if (packageName == null || "" == packageName) {
            return false
        }
        try {
            context.packageManager.getApplicationInfo(packageName,
                    PackageManager.GET_UNINSTALLED_PACKAGES)
            return true
        } catch (e: PackageManager.NameNotFoundException) {
            return false
        }
    }

    @SuppressLint("SetTextI18n")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Both checks are asynchronous and only change later state or text, so the layout must
        // already be inflated for the billing callback to find text_premium through view.
        checkPremiumStatus()
        loadLegalDocument()
        view.findViewById<TextView>(R.id.text_app_name)
            .text = "${getString(com.ss.aris.R.string.app_name)} ${Methods.getVersionName()}"

        // One listener serves all six rows and dispatches on the clicked view's id; these ids come
        // from com.ss.aris.R while the lookups below use the app's own R.
        val listener = object : View.OnClickListener {
            override fun onClick(v: View) {
                when(v.id) {
                    com.ss.aris.R.id.btn_premium -> goPremium()
                    com.ss.aris.R.id.btn_rate_me -> rateApp()
                    com.ss.aris.R.id.btn_follow_me -> followMe()
                    com.ss.aris.R.id.btn_github -> openGithub()
                    com.ss.aris.R.id.btn_donate -> donate()
                    com.ss.aris.R.id.btn_credit -> showCredits()
                }
            }
        }
        view.findViewById<RelativeLayout>(R.id.btn_premium)?.setOnClickListener(listener)
        view.findViewById<RelativeLayout>(R.id.btn_rate_me)?.setOnClickListener(listener)
        view.findViewById<RelativeLayout>(R.id.btn_follow_me)?.setOnClickListener(listener)
        view.findViewById<RelativeLayout>(R.id.btn_donate)?.setOnClickListener(listener)
        view.findViewById<RelativeLayout>(R.id.btn_github)?.setOnClickListener(listener)
        view.findViewById<RelativeLayout>(R.id.btn_credit)?.setOnClickListener(listener)

        // Google Play builds keep premium and hide donate and follow; other builds hide premium
        // and, when the checked package is present, retitle the follow row to match the dialog
        // path in followMe.
        if (PlatformsHelper.isGooglePlayVersion()) {
            view.findViewById<RelativeLayout>(R.id.btn_donate)?.visibility = View.GONE
            view.findViewById<RelativeLayout>(R.id.btn_follow_me)?.visibility = View.GONE
        } else {
            view.findViewById<RelativeLayout>(R.id.btn_premium)?.visibility = View.GONE
            if(isPackageInstalled("com.douban.frodo")) {
                view.findViewById<TextView>(R.id.text_follow_me)
                    ?.setText(com.ss.aris.R.string.follow_douban_title)
            }
        }
    }

    /**
     * Requires the host activity to be a BaseTerminalActivity; the cast throws otherwise.
     */
    private fun showCredits() {
        (activity as BaseTerminalActivity).addFragment(CreditFragment())
    }

    private fun checkPremiumStatus() {
        if (PlatformsHelper.isGooglePlayVersion()) {
            billManager = BillManagerWrap()
            // Only the history callback is supplied; once history loads, a premium result switches
            // the label to the premium string in black, and the lookups are null-safe because the
            // view may be gone by then.
            billManager.initialize(activity, null, false, object : PurchaseHistoryCallback {
                override fun onHistoryLoaded(history: List<PurchaseItem>) {
                    if (billManager.isPremium()) {
                        view?.findViewById<TextView>(R.id.text_premium)?.setText(com.ss.aris.R.string.premium)
                        view?.findViewById<TextView>(R.id.text_premium)?.setTextColor(Color.BLACK)
                    }
                }
            }, null)
        }
    }

    private fun loadLegalDocument() {
        val url =
            "http://payments.google.com/payments/apis-secure/u/0/get_legal_document?ldl=en&ldo=0&ldt=buyertos"
        // Works as a reachability probe: any response, whatever its body, marks the Play store as
        // reachable, while a failure is ignored and leaves the flag false.
        HttpUtil.post(url, object : HttpUtil.OnSimpleStringResponse {
            override fun failed(msg: String?) {
            }

            override fun onResponse(response: String?) {
                playStoreAvailable = true
            }
        })
    }

    //OnClickListener
    private fun openGithub() {
        WebsiteUtil.open(context, "https://github.com/example-dev/aris-open")
    }

    private fun goPremium() {
        // Starts a purchase only when not already premium; both callbacks are empty, so the
        // premium label is not refreshed after a purchase here.
        if (!billManager.isPremium()) {
            billManager.purchase( object : PurchaseItemCallback {
                override fun onFailure(item: PurchaseItem?) {

                }

                override fun onSuccess(item: PurchaseItem?) {

                }
            })
        }
    }

    private fun rateApp() {
        // The choice rests entirely on whether loadLegalDocument has received a response by the
        // time of the tap.
        if (playStoreAvailable) {
            WebsiteUtil.open(context, "https://play.google.com/store/apps/details?id=com.ss.aris")
        } else {
            WebsiteUtil.open(context, "https://www.coolapk.com/apk/talsavia.indi.piping")
        }
    }

    private fun followMe() {
        // Google Play builds, and other builds without the checked package, use the generic follow
        // helper; otherwise a dialog is shown, and confirming it opens the profile page through an
        // ACTION_VIEW intent.
        if (PlatformsHelper.isGooglePlayVersion() || !isPackageInstalled("com.douban.frodo")) {
            PlatformsHelper.follow(context)
        } else {
            DialogAris().show(
                context,
                com.ss.aris.R.string.follow_douban_title,
                com.ss.aris.R.string.follow_douban_msg, object : IDialog.OnClickListener {
                    override fun onClick() {
                        context.startActivity(
                            Intent(
                                Intent.ACTION_VIEW,
                                Uri.parse("https://www.douban.com/people/example_user/")
                            )
                        )
                    }
                })
        }
    }

    private fun donate() {
        // wechatPossibility, read from SystemInfo, sets the odds used in the branch below.
        val systemInfo = SystemInfo(context)
        val wechatPossibility = systemInfo.wechatPossibility
        val url: String

        // Picks one of two donation codes at random; randomInRange(100, 0) is compared against
        // the chance, so a larger chance makes the first code more likely, and a chance of 100
        // or more always picks it if the range stays under 100.
        if (CommonUtil.randomInRange(100, 0) < wechatPossibility) {
            url = "https://qr.alipay.com/PLACEHOLDER_DONATE_CODE_A"
        } else {
            url = "https://qr.alipay.com/PLACEHOLDER_DONATE_CODE_B"
        }
        WebsiteUtil.open(context, url)
    }
}
