/*
 * Shows a non-cancelable upgrade dialog to users who are not premium, building its message from a
 * remote-config HTML template filled with prices from the billing wrapper. With zero items the
 * dialog offers the full premium product at the original price; with a count below the remote
 * maximum it offers a discounted purchase instead; otherwise nothing is shown. Both dialogs log a
 * show event and a click event tagged with the caller's source and the item count. In both
 * dialogs, runnable runs once the user declines or the purchase callback reports success or
 * failure.
 */
package com.talsavia.piping.store.promotion

import android.content.Context
import android.support.v7.app.AlertDialog
import android.text.Html
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.TextView
import billing.BillManagerWrap
import com.ss.aris.R
import general.RemoteConfig
import general.analystics.Analystics
import indi.shinado.piping.bill.PurchaseItem
import indi.shinado.piping.bill.PurchaseItemCallback

class PromotionHelper {

    fun showPremiumPromotion(
        context: Context, bm: BillManagerWrap,
        from: String, runnable: Runnable?
    ) {
        // Premium users get no dialog, and runnable is not run either; the same holds when neither
        // branch below matches.
        if (bm.isPremium) {
            return
        }
        // Captured once and used in the event names, so both logs of one dialog carry the same
        // count.
        val promotionItemCount = bm.itemCount
        if (promotionItemCount == 0) {
            Analystics.logEvent(context, "PremiumDialogShow_" + from + "_" + promotionItemCount)

            val dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_promotion, null)

            //dialog content
            val btnTxt = dialogView.findViewById<TextView>(R.id.dialog_content_msg)
            // The escaped "\${price}" is matched as literal text in the template, not expanded as
            // a Kotlin string template.
            var txt = RemoteConfig.remoteConfig.getString(RemoteConfig.premiumDialogMessageKey)
            val premiumDialogPrice = bm.priceOriginal
            txt = txt.replace("\${price}", premiumDialogPrice)
            // The template is parsed as HTML, so it can carry markup.
            val msg = Html.fromHtml(txt)
            btnTxt.text = msg

            dialogView.findViewById<ImageView>(R.id.dialog_title_icon)
                .setImageResource(R.drawable.ic_premium)
            dialogView.findViewById<TextView>(R.id.dialog_title_title).setText(R.string.promotion_go_premium_title)

            val baseDialog = AlertDialog.Builder(
                context, R.style.Theme_AppCompat_Light_Dialog_Alert
            )
                .setView(dialogView)
                .setCancelable(false)
                .setPositiveButton(R.string.ok) { dialog, which ->
                    Analystics.logEvent(context, "PremiumDialogClick_" + from + "_" + promotionItemCount)
                    // Full-price path uses a fixed product id, unlike the discount path, which
                    // leaves product choice to purchaseWithDiscount.
                    bm.purchase("premium_vip_0", object : PurchaseItemCallback {
                        override fun onPurchaseSuccess(purchase: PurchaseItem) {
                            runnable?.run()
                        }

                        override fun onPurchaseFailed(purchase: PurchaseItem?) {
                            runnable?.run()
                        }
                    })
                    // The dialog closes right away; runnable waits for the purchase callback.
                    dialog.dismiss()
                }
                .setNegativeButton(R.string.no) { dialog, which ->
                    dialog.dismiss()
                    runnable?.run()
                }.show()

        } else if (bm.itemCount < RemoteConfig.remoteConfig
                .getLong(RemoteConfig.promotionMaxItemCountKey)
        ) {
            // Example: with a remote maximum of 5, counts 1 through 4 reach this discount dialog,
            // while 5 or more show nothing.
            Analystics.logEvent(context, "PremiumDialogShow_" + from + "_" + promotionItemCount)

            val dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_promotion, null)

            //dialog content
            val contentView = dialogView.findViewById<TextView>(R.id.dialog_content_msg)
            var txt = RemoteConfig.remoteConfig.getString(RemoteConfig.promotionDialogMessageKey)
            // Three placeholders are replaced in turn; any the template lacks are simply left out.
            txt = txt.replace("\${itemCount}", bm.itemCount.toString())
            val priceOriginal = bm.priceOriginal
            txt = txt.replace("\${priceOriginal}", priceOriginal)
            val priceDiscount = bm.priceDiscount
            txt = txt.replace("\${priceDiscount}", priceDiscount)
            val msg = Html.fromHtml(txt)
            contentView.text = msg

            //dialog title
            dialogView.findViewById<ImageView>(R.id.dialog_title_icon)
                .setImageResource(R.drawable.ic_promotion)
            dialogView.findViewById<TextView>(R.id.dialog_title_title).setText(R.string.promotion)

            val baseDialog = AlertDialog.Builder(
                context,
                R.style.Theme_AppCompat_Light_Dialog_Alert
            )
                .setView(dialogView)
                .setCancelable(false)
                .setPositiveButton(R.string.ok) { dialog, which ->
                    Analystics.logEvent(context, "PremiumDialogClick_" + from + "_" + promotionItemCount)
                    // Success and failure are handled alike, so the caller continues whatever the
                    // purchase outcome.
                    bm.purchaseWithDiscount(object : PurchaseItemCallback {
                        override fun onPurchaseSuccess(purchase: PurchaseItem) {
                            runnable?.run()
                        }

                        override fun onPurchaseFailed(purchase: PurchaseItem?) {
                            runnable?.run()
                        }
                    })
                    dialog.dismiss()
                }
                .setNegativeButton(R.string.no) { dialog, which ->
                    dialog.dismiss()
                    // Dismissal happens before runnable, so the caller runs after the dialog is
                    // gone.
                    runnable?.run()
                }.show()
        }
    }

    companion object {
        val prePurchasePrefix = "pre_purchase_"
        val postPurchasePrefix = "post_purchase_"
        val storeSource = "store"
    }
}
