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
import indi.shinado.piping.account.UserManager
import indi.shinado.piping.saas.IFoundCallback
import indi.shinado.piping.saas.ISObject
import indi.shinado.piping.saas.SaasFactory
import org.greenrobot.eventbus.EventBus

class OrderRedeemer(activity: Context) {

    val context: Context = activity

    private var loadingDialog: AlertDialog? = null

    init { UserManager(context) }

    fun showRedeemDialog(then: () -> Unit) {
        val dialog = Dialog(context, R.style.MGDialog)
        dialog.setContentView(R.layout.dialog_enter_order_id)
        dialog.setOnCancelListener { then() }
        dialog.show()
        val input = dialog.findViewById<EditText>(R.id.order_id_input)
        dialog.findViewById<View>(R.id.btn_go_redeem).setOnClickListener {
            redeemOrder(input.text.toString(), then)
            dialog.dismiss()
        }
        dialog.findViewById<View>(R.id.cancel).setOnClickListener {
            then()
            dialog.dismiss()
        }
    }

    private fun redeemOrder(orderId: String, then: () -> Unit) {
        track(context, "redeem")
        showLoading(R.string.loading)
        SaasFactory.getQuery(context, "Purchases").equalTo("orderId", orderId).find(object : IFoundCallback {
            override fun found(list: MutableList<ISObject>?) {
                if (list.isNullOrEmpty()) {
                    track(context, "notFound")
                    showNotFoundDialog(R.string.order_id_not_found, then)
                } else {
                    onRedeemSucceeded()
                }
            }

            override fun onFailed(msg: String?) {
                track(context, "failed3")
                showFailedDialog(msg ?: "nil", then)
            }
        })
    }

    private fun showNotFoundDialog(labelRes: Int, then: () -> Unit) {
        dismissLoading()
        val builder = AlertDialog.Builder(context)
        builder.p(R.string.redeem_premium_failed)
        builder.g(context.getString(R.string.redeem_premium_failed_hint, context.getString(labelRes)))
        builder.m(R.string.ok, null as DialogInterface.OnClickListener?)
        builder.k { then() }
        builder.t()
    }

    private fun showFailedDialog(code: String, then: () -> Unit) {
        dismissLoading()
        val builder = AlertDialog.Builder(context)
        builder.p(R.string.redeem_premium_failed)
        builder.g(context.getString(R.string.redeem_premium_failed_hint, code))
        builder.m(R.string.ok, null as DialogInterface.OnClickListener?)
        builder.k { then() }
        builder.t()
    }

    private fun onRedeemSucceeded() {
        track(context, "succeed")
        Settings(context).setPremium(true)
        EventBus.c().j(PremiumEvent(true))
        dismissLoading()
        showPremiumDialog()
    }

    private fun dismissLoading() {
        loadingDialog?.dismiss()
        loadingDialog = null
    }

    private fun showLoading(labelRes: Int) {
        val builder = AlertDialog.Builder(ContextThemeWrapper(context, R.style.Theme_AppCompat_Dialog))
        builder.p(labelRes)
        builder.r(R.layout.dialog_loading)
        loadingDialog = builder.t()
    }

    private fun showPremiumDialog() {
        val dialog = Dialog(context, R.style.MGDialog)
        dialog.setContentView(R.layout.dialog_become_premium)
        dialog.show()
        dialog.findViewById<View>(R.id.btn_ok)?.setOnClickListener { dialog.dismiss() }
    }

    companion object {
        fun track(context: Context, value: String) {
            Analytics.logEvent(context, "OrderId", value)
        }
    }
}
