/*
 * Redeems a premium code. The code is looked up in the Premium table, the matching row is bound to
 * the current user, and that user's row in Users gets isVIP set. Only after that is premium stored
 * locally and PremiumEvent(true) posted. Each step is an async SaaS call whose callback starts the
 * next step, and most failures end in a dialog. If nobody is logged in, LoginActivity starts and
 * the pending step waits in callback until onUserLogin fires, which requires this instance to be
 * registered on EventBus.
 */
package com.ss.berris.accounts

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.view.ContextThemeWrapper
import android.view.View
import android.widget.EditText
import android.support.v7.app.AlertDialog
import com.ss.aris.R
import com.ss.berris.events.PremiumEvent
import com.ss.berris.impl.Settings
import com.ss.aris.open.util.Logger
import indi.shinado.piping.account.UserInfo
import indi.shinado.piping.account.UserLoginEvent
import indi.shinado.piping.account.UserManager
import indi.shinado.piping.saas.IFoundCallback
import indi.shinado.piping.saas.ISObject
import indi.shinado.piping.saas.ISucceedCallback
import indi.shinado.piping.saas.SaasFactory
import general.analystics.Analystics
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class PremiumRedeemer(activity: Context) {

    val context: Context = activity
    private val userManager: UserManager = UserManager(activity)
    // Runs when the next login event arrives, then is reset
    private var callback: (UserInfo) -> Unit = {}

    /**
     * Looks the code up by exact match in the Premium table and acts only on the first row
     * returned.
     */
    private fun queryPremiumCode(code: String, then: () -> Unit) {
        track(context, "redeem")
        showLoading(R.string.loading)
        SaasFactory.getQuery(context, "Premium").equalTo("code", code).find(object : IFoundCallback {
            override fun onFound(list: List<ISObject>?) {
                // bindRedeemCode returns Unit, never null, so the not-found branch runs only when
                // the list is null or empty.
                list?.firstOrNull()?.let { bindRedeemCode(code, it, then) }
                    ?: run {
                        track(context, "notFound")
                        showCodeNotFoundDialog(R.string.redeem_code_not_found, then)
                    }
            }

            override fun onFailed() {
                track(context, "failed3")
                showCodeFailedDialog("nil", then)
            }
        })
    }

    /**
     * This method is internal so RedeemSaveCallback can reuse it. It closes the loading dialog,
     * shows the label inside the failure hint, and runs then on dismissal.
     */
    internal fun showCodeNotFoundDialog(labelRes: Int, then: () -> Unit) {
        dismissLoading()
        AlertDialog.Builder(context).apply {
            setTitle(R.string.redeem_premium_failed)
            setMessage(this@PremiumRedeemer.context.getString(R.string.redeem_premium_failed_hint, this@PremiumRedeemer.context.getString(labelRes)))
            setPositiveButton(R.string.ok, null as DialogInterface.OnClickListener?)
            setOnDismissListener { then() }
            show()
        }
    }

    private fun showCodeFailedDialog(state: String, then: () -> Unit) {
        dismissLoading()
        AlertDialog.Builder(context).apply {
            setTitle(R.string.redeem_premium_failed)
            setMessage(this@PremiumRedeemer.context.getString(R.string.redeem_premium_failed_hint, state))
            setPositiveButton(R.string.ok, null as DialogInterface.OnClickListener?)
            setOnDismissListener { then() }
            show()
        }
    }

    /**
     * Final success step, also reached from RedeemSaveCallback. It records success, persists
     * premium, broadcasts it, then replaces the loading dialog with the become-premium dialog.
     */
    internal fun onCodeRedeemed() {
        track(context, "succeed")
        Settings(context).setPremium(true)
        EventBus.getDefault().post(PremiumEvent(true))
        dismissLoading()
        showBecomePremiumDialog()
    }

    /**
     * Finds the Users row whose objectId equals user.id, sets isVIP on the first match, and saves
     * it through RedeemSaveCallback. A missing row or a failed query shows a dialog whose then is
     * one of the RedeemUser callback objects, not the caller's then.
     */
    private fun markUserVip(user: UserInfo) {
        SaasFactory.getQuery(context, "Users")
                .equalTo("objectId", user.id)
                .find(object : IFoundCallback {

                    override fun onFound(list: List<ISObject>?) {
                        list?.firstOrNull()?.let { premiumUserData ->
                            premiumUserData.put("isVIP", true)
                            premiumUserData.save(RedeemSaveCallback(this@PremiumRedeemer))
                        }
                                ?: showCodeNotFoundDialog(R.string.redeem_user_not_found, RedeemUserNotFoundCallback(this@PremiumRedeemer))
                    }

                    override fun onFailed() {
                        track(context, "failed4")
                        showCodeFailedDialog("error:4", RedeemUserErrorCallback(this@PremiumRedeemer))
                    }
                })
    }

    /**
     * Registers with EventBus unconditionally, so this instance must not already be registered;
     * redeemCode checks first. then runs on cancel and is otherwise passed on to queryPremiumCode.
     */
    fun showEnterCodeDialog(then: () -> Unit) {
        EventBus.getDefault().register(this)
        val dialog = Dialog(context, R.style.MGDialog)
        dialog.setContentView(R.layout.dialog_enter_redeem_code)
        dialog.setOnCancelListener { then() }
        dialog.show()
        val input = dialog.findViewById<EditText>(R.id.redeem_code_input)
        dialog.findViewById<View>(R.id.btn_go_redeem).setOnClickListener {
            queryPremiumCode(input.text.toString(), then)
            dialog.dismiss()
        }
        dialog.findViewById<View>(R.id.cancel).setOnClickListener {
            then()
            dialog.dismiss()
        }
    }

    /**
     * Set by showLoading and cleared by dismissLoading. Each dialog-showing result path clears it
     * before opening its own dialog.
     */
    private var loadingDialog: AlertDialog? = null

    /**
     * Entry point that skips the code dialog. It registers for login events only if not already
     * registered, and passes a no-op then, so dialog dismissals end the flow silently.
     */
    fun redeemCode(code: String) {
        if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this)
        queryPremiumCode(code) {}
    }

    private fun dismissLoading() {
        loadingDialog?.dismiss()
        loadingDialog = null
    }

    private fun showLoading(labelRes: Int) {
        AlertDialog.Builder(ContextThemeWrapper(context, R.style.Theme_AppCompat_Dialog)).apply {
            setTitle(labelRes)
            setView(R.layout.dialog_loading)
            loadingDialog = show()
        }
    }

    private fun showBecomePremiumDialog() {
        val dialog = Dialog(context, R.style.MGDialog)
        dialog.setContentView(R.layout.dialog_become_premium)
        dialog.show()
        dialog.findViewById<View>(R.id.btn_ok)?.setOnClickListener { dialog.dismiss() }
    }

    /**
     * A logged-in user goes straight to saveRedeemRecord. Otherwise the same call is stored in
     * callback and LoginActivity starts; the record is saved only if a UserLoginEvent with a user
     * arrives later.
     */
    private fun bindRedeemCode(code: String, premiumData: ISObject, then: () -> Unit) {
        userManager.user?.let { info -> saveRedeemRecord(info, code, premiumData, "", then) }
                ?: run {
                    track(context, "login")
                    this.callback = { user -> saveRedeemRecord(user, code, premiumData, "", then) }
                    LoginActivity.start(context)
                }
    }

    /**
     * Both callers pass an empty platform, so the platform field is written as an empty string.
     */
    private fun saveRedeemRecord(user: UserInfo, code: String, premiumData: ISObject, platform: String, then: () -> Unit) {
        track(context, "logged_in")
        val userId = premiumData.getString("userId")
        Logger.d("RedeemHelper", "userId: $userId")
        // A code can be claimed when its userId is null or empty, or re-saved by the same user.
        // Example: a stored userId that differs from user.id shows the redeem_user_not_matched
        // dialog and leaves the row unchanged.
        if (userId.isNullOrEmpty() || userId == user.id) {
            premiumData.put("userId", user.id)
            premiumData.put("nickname", user.nickName)
            premiumData.put("email", user.email)
            premiumData.put("platform", platform)
            premiumData.save(object : ISucceedCallback {
                override fun onSucceed(objectId: String?) {
                    track(context, "redeem1stSucceed")
                    markUserVip(user)
                }

                override fun onFail(msg: String?) {
                    track(context, "failed2")
                    showCodeFailedDialog("error:2", then)
                }
            })
        } else {
            track(context, "notMatch")
            showCodeNotFoundDialog(R.string.redeem_user_not_matched, then)
        }
    }

    /**
     * Any exception thrown while unregistering is ignored.
     */
    fun unregisterEventBus() {
        try {
            EventBus.getDefault().unregister(this)
        } catch (e: Exception) {
        }
    }

    /**
     * A null event.user skips the pending step, but callback is still reset, so a later login will
     * not resume this redemption.
     */
    @Subscribe
    fun onUserLogin(event: UserLoginEvent) {
        track(context, "logged_in")
        event.user?.let { callback(it) }
        this.callback = {}
    }

    companion object {
        /**
         * Logs value under the RedeemPremium event, for example redeem, login, notMatch or
         * failed4.
         */
        fun track(context: Context, value: String) {
            Analystics.logEvent(context, "RedeemPremium", value)
        }
    }
}
