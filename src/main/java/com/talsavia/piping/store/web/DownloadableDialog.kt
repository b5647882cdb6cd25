/*
 * Shows a single downloadable item in a dialog and applies it once it is downloaded. show logs a
 * promotion event, inflates a layout that matches the item type and binds it through the inner
 * ViewHolder. Without a listener, it first queries purchases, marks a matching Payable item as
 * purchased and then opens the dialog. With a listener, it opens the dialog at once and starts the
 * download. Each finished download goes through applyDownloadable. The shared BillingManager
 * serves both the purchase query and the ViewHolder's purchase.
 */
package com.talsavia.piping.store.web

import android.app.Activity
import android.app.ProgressDialog
import android.support.v7.app.AlertDialog
import android.view.LayoutInflater
import android.view.View

import billing.BillingManager

import com.talsavia.piping.bill.PurchaseCallback
import com.talsavia.piping.bill.PurchaseItem
import com.talsavia.piping.store.BaseDownloadableViewHolder
import com.talsavia.piping.store.PromotionReport
import com.ss.aris.R

import indi.shinado.piping.addons.console.ConsoleItem
import indi.shinado.piping.addons.keyboard.KeyboardItem
import indi.shinado.piping.addons.result.ResultTextViewItem
import indi.shinado.piping.addons.result.ResultViewApplyEvent
import indi.shinado.piping.downloadable.Downloadable
import indi.shinado.piping.downloadable.Payable
import indi.shinado.piping.downloadable.PayableDownloadable
import indi.shinado.piping.pipes.entity.PipeEntity
import indi.shinado.piping.pipes.events.OnPipeAddEvent
import indi.shinado.piping.pipes.impl.widget.WidgetApplyEvent
import indi.shinado.piping.utils.WrapImageLoader
import indi.shinado.piping.widgets.WidgetItem

import org.greenrobot.eventbus.EventBus

class DownloadableDialog(val activity: Activity, val downloadable: PayableDownloadable) {
	/**
	 * When true, show skips the loading dialog that otherwise covers the purchase query; set it
	 * before calling show.
	 */
	var suppressProgress = false
	var progressDialog: ProgressDialog? = null
		private set
	val billingManager = BillingManager()


	/**
	 * Parses the part after the first underscore as an integer, so "x_42" gives 42. With no
	 * underscore, indexOf is -1 and the whole string is parsed. A non-numeric remainder throws
	 * NumberFormatException.
	 */
	private fun parseServerId(s: String): Int {
		return s.substring(s.indexOf("_") + 1).toInt()
	}

	private fun applyDownloadable(downloadable: Downloadable){
		// Only pipes, widgets and result text views post an apply event; any other type, such as
		// keyboards, is only saved.
		when (downloadable) {
			is PipeEntity -> EventBus.getDefault().post(OnPipeAddEvent(downloadable))
			is WidgetItem -> EventBus.getDefault().post(WidgetApplyEvent(downloadable))
			is ResultTextViewItem -> EventBus.getDefault().post(ResultViewApplyEvent(downloadable))
		}
		downloadable.save()
	}

	fun show(listener: BaseDownloadableViewHolder.OnDownloadCompleteListener?){
		PromotionReport.logPromotion(activity, "show-" + downloadable.fileName)

		// Pipes and keyboards get their own layouts; every other type, console items included,
		// uses the widget layout whose ids convert fills.
		val contentView = when (downloadable) {
			is PipeEntity -> LayoutInflater.from(activity).inflate(R.layout.item_pipe_new, null)
			is KeyboardItem -> LayoutInflater.from(activity).inflate(R.layout.item_keyboard, null)
			else -> LayoutInflater.from(activity).inflate(R.layout.item_widget, null)
		} ?: return

		val viewHolder = ViewHolder(contentView)
		if (listener == null){
			if (!suppressProgress) {
				progressDialog = ProgressDialog(activity)
				progressDialog!!.setTitle("Loading...")
				progressDialog!!.show()
			}

			// The view is bound before the purchase query, then bound again once purchase state is
			// known, so the dialog shows the updated state.
			viewHolder.convert(downloadable)
			viewHolder.setOnDownloadCompleteListener(object : BaseDownloadableViewHolder.OnDownloadCompleteListener {
				override fun onDownloadComplete(holder: BaseDownloadableViewHolder, downloadable: Downloadable) {
					applyDownloadable(downloadable)
				}
			})

			var opened = false
			billingManager.queryPurchases(activity, object : PurchaseCallback {
				override fun onPurchased(list: MutableList<PurchaseItem>?) {
					// Each sku is turned into a server id, and one equal to this item's id calls
					// purchase() when the item is Payable. For example, a sku "x_42" marks an item
					// with server id 42.
					list?.map { parseServerId(it.skuId) }?.filter { downloadable.serverId == it }
							?.forEach { if (downloadable is Payable) {
								downloadable.purchase()
							} }

					viewHolder.convert(downloadable)
					// opened is set here so the dialog opens at most once, even if the callback
					// fires again.
					if (!opened) {
						opened = true
						val dialog = progressDialog
						dialog?.dismiss()
						AlertDialog.Builder(activity)
								.setView(contentView)
								.show()
					}
				}
			})
		} else {
			// With a listener, the dialog opens immediately and the download starts. On completion
			// the item is applied, the caller's listener is notified and the dialog closes.
			viewHolder.convert(downloadable)
			val alertDialog = AlertDialog.Builder(activity)
					.setView(contentView)
					.show()
			viewHolder.downloadWith(downloadable, object : BaseDownloadableViewHolder.OnDownloadCompleteListener{
				override fun onDownloadComplete(holder: BaseDownloadableViewHolder, downloadable: Downloadable) {
					applyDownloadable(downloadable)
					listener.onDownloadComplete(holder, downloadable)
					alertDialog.dismiss()
				}
			})
		}
	}

	fun showDefault() = show(null)

	/**
	 * view holder that shows and downloads a single item
	 * */
	inner class ViewHolder(v: View) : BaseDownloadableViewHolder(v) {
		private val view = v

		// The listener is set before download starts so that a completion reported by download
		// reaches it.
		fun downloadWith(downloadable: PayableDownloadable, listener: BaseDownloadableViewHolder.OnDownloadCompleteListener) {
			convert(downloadable)
			setOnDownloadCompleteListener(listener)
			download(view.context, downloadable)
		}

		// A null item leaves the view unchanged; types not matched below get only the base
		// binding.
		override fun convert(downloadable: PayableDownloadable?) {
			if (downloadable == null) {
				return
			}

			super.convert(downloadable)

			when (downloadable) {
				is PipeEntity -> {
					setText(R.id.pipe_name, downloadable.name)
					setText(R.id.pipe_version, "" + downloadable.versionName)
					setText(R.id.pipe_author, "by " + downloadable.author)
					setText(R.id.pipe_desc, downloadable.introduction)
				}
				is KeyboardItem -> {
					WrapImageLoader.getInstance().displayImage(downloadable.preview, getView(R.id.image_preview))
					setText(R.id.item_name, downloadable.name)
				}
				is WidgetItem -> {
					WrapImageLoader.getInstance().displayImage(downloadable.preview, getView(R.id.image_preview))
					setText(R.id.item_name, downloadable.name)
				}
				is ConsoleItem -> {
					WrapImageLoader.getInstance().displayImage(downloadable.preview, getView(R.id.image_preview))
					setText(R.id.item_name, downloadable.name)
				}
				is ResultTextViewItem -> {
					WrapImageLoader.getInstance().displayImage(downloadable.preview, getView(R.id.image_preview))
					setText(R.id.item_name, downloadable.name)
				}

			}
		}

		// The index argument is unused: this returns the result of buying the sku of the dialog's
		// own item.
		override fun purchase(i: Int): Boolean {
			return billingManager.purchase(downloadable.sku)
		}
	}

	companion object

}
