/*
 * Redeems an order id for premium. showRedeemDialog collects the id, and redeemOrder looks it up
 * in the Purchases table by orderId. The query callback chooses the next dialog. Any returned row
 * counts as a match, and onRedeemSucceeded then stores premium in Settings and posts
 * PremiumEvent(true). The loadingDialog field is shared: showLoading sets it before the query, and
 * each result path dismisses it before opening its own dialog.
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
import indi.shinado.piping.account.UserManager
import indi.shinado.piping.saas.IFoundCallback
import indi.shinado.piping.saas.ISObject
import indi.shinado.piping.saas.SaasFactory
import general.analystics.Analystics
import org.greenrobot.eventbus.EventBus

class OrderRedeemer(activity: Context) {

    val context: Context = activity

    private var loadingDialog: AlertDialog? = null

    init { UserManager(context) }

    /**
     * then runs if the dialog is cancelled or its cancel button is pressed. It also runs later
     * when a not-found or failure dialog is dismissed. The input is read at click time, so an
     * empty field queries an empty orderId.
     */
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

    /**
     * Matching is exact equality on orderId. A null or empty list leads to the not-found dialog;
     * any non-empty list leads to success without inspecting its rows. A failed query shows the
     * failure dialog with the literal code nil.
     */
    private fun redeemOrder(orderId: String, then: () -> Unit) {
        track(context, "redeem")
        showLoading(R.string.loading)
        SaasFactory.getQuery(context, "Purchases").equalTo("orderId", orderId).find(object : IFoundCallback {
            override fun onFound(list: List<ISObject>?) {
                if (list.isNullOrEmpty()) {
                    track(context, "notFound")
                    showNotFoundDialog(R.string.order_id_not_found, then)
                } else {
                    onRedeemSucceeded()
                }
            }

            override fun onFailed() {
                track(context, "failed3")
                showFailedDialog("nil", then)
            }
        })
    }

    /**
     * The label string is inserted into the redeem_premium_failed_hint message, and then runs when
     * the dialog is dismissed, however it is closed.
     */
    private fun showNotFoundDialog(labelRes: Int, then: () -> Unit) {
        dismissLoading()
        val builder = AlertDialog.Builder(context)
        builder.setTitle(R.string.redeem_premium_failed)
        builder.setMessage(context.getString(R.string.redeem_premium_failed_hint, context.getString(labelRes)))
        builder.setPositiveButton(R.string.ok, null as DialogInterface.OnClickListener?)
        builder.setOnDismissListener { then() }
        builder.show()
    }

    private fun showFailedDialog(code: String, then: () -> Unit) {
        dismissLoading()
        val builder = AlertDialog.Builder(context)
        builder.setTitle(R.string.redeem_premium_failed)
        builder.setMessage(context.getString(R.string.redeem_premium_failed_hint, code))
        builder.setPositiveButton(R.string.ok, null as DialogInterface.OnClickListener?)
        builder.setOnDismissListener { then() }
        builder.show()
    }

    /**
     * Runs in this order: track, persist the premium flag, broadcast PremiumEvent, then replace
     * the loading dialog with the become-premium dialog.
     */
    private fun onRedeemSucceeded() {
        track(context, "succeed")
        Settings(context).setPremium(true)
        EventBus.getDefault().post(PremiumEvent(true))
        dismissLoading()
        showPremiumDialog()
    }

    /**
     * Does nothing when no loading dialog is held. Clearing the field stops a later call from
     * reaching the same dialog again.
     */
    private fun dismissLoading() {
        loadingDialog?.dismiss()
        loadingDialog = null
    }

    private fun showLoading(labelRes: Int) {
        val builder = AlertDialog.Builder(ContextThemeWrapper(context, R.style.Theme_AppCompat_Dialog))
        builder.setTitle(labelRes)
        builder.setView(R.layout.dialog_loading)
        loadingDialog = builder.show()
    }

    private fun showPremiumDialog() {
        val dialog = Dialog(context, R.style.MGDialog)
        dialog.setContentView(R.layout.dialog_become_premium)
        dialog.show()
        dialog.findViewById<View>(R.id.btn_ok)?.setOnClickListener { dialog.dismiss() }
    }

    companion object {
        /**
         * Logs value under the OrderId event, for example redeem, notFound, failed3 or succeed.
         */
        fun track(context: Context, value: String) {
            Analystics.logEvent(context, "OrderId", value)
        }
    }
}
