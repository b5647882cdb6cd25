package com.ss.berris.accounts

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.view.ContextThemeWrapper
import android.view.View
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import com.ss.aris.R
import com.ss.berris.accounts.Analytics
import com.ss.berris.events.PremiumEvent
import com.ss.berris.impl.Settings
import com.ss.common.Logger
import indi.shinado.piping.account.UserInfo
import indi.shinado.piping.account.UserLoginEvent
import indi.shinado.piping.account.UserManager
import indi.shinado.piping.saas.IFoundCallback
import indi.shinado.piping.saas.ISObject
import indi.shinado.piping.saas.ISucceedCallback
import indi.shinado.piping.saas.SaasFactory
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class PremiumRedeemer(activity: Context) {

    val context: Context = activity
    private val userManager: UserManager = UserManager(activity)
    // Runs when the next login event arrives, then is reset
    private var callback: (UserInfo) -> Unit = {}

    private fun queryPremiumCode(code: String, then: () -> Unit) {
        track(context, "redeem")
        showLoading(R.string.loading)
        SaasFactory.getQuery(context, "Premium").equalTo("code", code).find(object : IFoundCallback {
            override fun found(list: MutableList<ISObject>?) {
                list?.firstOrNull()?.let { bindRedeemCode(code, it, then) }
                    ?: run {
                        track(context, "notFound")
                        showCodeNotFoundDialog(R.string.redeem_code_not_found, then)
                    }
            }

            override fun onFailed(msg: String?) {
                track(context, "failed3")
                showCodeFailedDialog(msg ?: "nil", then)
            }
        })
    }

    internal fun showCodeNotFoundDialog(labelRes: Int, then: () -> Unit) {
        dismissLoading()
        AlertDialog.Builder(context).apply {
            p(R.string.redeem_premium_failed)
            g(this@PremiumRedeemer.context.getString(R.string.redeem_premium_failed_hint, this@PremiumRedeemer.context.getString(labelRes)))
            m(R.string.ok, null as DialogInterface.OnClickListener?)
            k { then() }
            t()
        }
    }

    private fun showCodeFailedDialog(state: String, then: () -> Unit) {
        dismissLoading()
        AlertDialog.Builder(context).apply {
            p(R.string.redeem_premium_failed)
            g(this@PremiumRedeemer.context.getString(R.string.redeem_premium_failed_hint, state))
            m(R.string.ok, null as DialogInterface.OnClickListener?)
            k { then() }
            t()
        }
    }

    internal fun onCodeRedeemed() {
        track(context, "succeed")
        Settings(context).setPremium(true)
        EventBus.c().j(PremiumEvent(true))
        dismissLoading()
        showBecomePremiumDialog()
    }

    private fun markUserVip(user: UserInfo) {
        SaasFactory.getQuery(context, "Users")
                .equalTo("objectId", user.id)
                .find(object : IFoundCallback {

                    override fun found(list: MutableList<ISObject>?) {
                        list?.firstOrNull()?.let { premiumUserData ->
                            premiumUserData.put("isVIP", true)
                            premiumUserData.save(RedeemSaveCallback(this@PremiumRedeemer))
                        }
                                ?: showCodeNotFoundDialog(R.string.redeem_user_not_found, RedeemUserNotFoundCallback(this@PremiumRedeemer))
                    }

                    override fun onFailed(msg: String?) {
                        track(context, "failed4")
                        showCodeFailedDialog("error:4", RedeemUserErrorCallback(this@PremiumRedeemer))
                    }
                })
    }

    fun showEnterCodeDialog(then: () -> Unit) {
        EventBus.c().n(this)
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

    private var loadingDialog: AlertDialog? = null

    fun redeemCode(code: String) {
        queryPremiumCode(code) {}
    }

    private fun dismissLoading() {
        loadingDialog?.dismiss()
        loadingDialog = null
    }

    private fun showLoading(labelRes: Int) {
        AlertDialog.Builder(ContextThemeWrapper(context, R.style.Theme_AppCompat_Dialog)).apply {
            p(labelRes)
            r(R.layout.dialog_loading)
            loadingDialog = t()
        }
    }

    private fun showBecomePremiumDialog() {
        val dialog = Dialog(context, R.style.MGDialog)
        dialog.setContentView(R.layout.dialog_become_premium)
        dialog.show()
        dialog.findViewById<View>(R.id.btn_ok)?.setOnClickListener { dialog.dismiss() }
    }

    private fun bindRedeemCode(code: String, premiumData: ISObject, then: () -> Unit) {
        userManager.user?.let { info -> saveRedeemRecord(info, code, premiumData, "", then) }
                ?: run {
                    track(context, "login")
                    this.callback = { user -> saveRedeemRecord(user, code, premiumData, "", then) }
                    LoginActivity.start(context)
                }
    }

    private fun saveRedeemRecord(user: UserInfo, code: String, premiumData: ISObject, platform: String, then: () -> Unit) {
        track(context, "logged_in")
        val userId = premiumData.getString("userId")
        Logger.d("RedeemHelper", "userId: $userId")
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

    fun unregisterEventBus() {
        try {
            EventBus.c().p(this)
        } catch (e: Exception) {
        }
    }

    @Subscribe
    fun onUserLogin(event: UserLoginEvent) {
        track(context, "logged_in")
        callback(event.user)
        this.callback = {}
    }

    companion object {
        fun track(context: Context, value: String) {
            Analytics.logEvent(context, "RedeemPremium", value)
        }
    }
}
