package com.talsavia.piping.store.web

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.support.v7.app.AlertDialog
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ProgressBar

import com.talsavia.piping.store.PromotionReport
import com.talsavia.piping.terminal.TerminalActivity
import com.ss.aris.R
import com.ss.common.base.BaseFragment
import com.ss.common.base.BaseTerminalActivity

import indi.shinado.piping.pipes.entity.PipeEntity
import indi.shinado.piping.pipes.entity.PipesDAO

class WebFragment : BaseFragment(){
	var pageReady = true
	var urlOverridden = false

	fun handleAppUrl(url: String): Boolean{
		if (url.startsWith("aris://")) {
			val uri = Uri.parse(url)

			when (uri.authority){
				"pipe" -> {
					PromotionReport.logPromotion(context, "click-" + url)
					// A missing or non-numeric id finds no pipe.
					val entityId = uri.getQueryParameter("id")?.toLongOrNull() ?: return true

					//try to get entity from store
					val entity = PipesDAO.findGeneralEntity(entityId)
					// When the pipe is not in the store the link is still consumed, as the web
					// view cannot load it.
					if (entity != null){
						//is downloaded
						val downloaded = PipesDAO.findPipeEntity(entityId)
						if (downloaded != null){
							AlertDialog.Builder(context)
									.setTitle(R.string.good_news)
									.setMessage(R.string.you_already_downloaed_it)
									.show()
						} else {
							DownloadableDialog(activity, PipeEntity(entity)).showDefault()
						}
					}
					return true
				}
			}
		}

		return false
	}

	override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
		return inflater?.inflate(R.layout.fragment_web, container, false)
	}

	override fun onDestroyView() {
		super.onDestroyView()
	}

	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		super.onViewCreated(view, savedInstanceState)

		val webView = view.findViewById<WebView>(talsavia.indi.piping.R.id.webView)
		webView.loadUrl(arguments!!.getString("url"))

		webView.webViewClient = object : WebViewClient() {
			override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
				pageReady = false
				this@WebFragment.view?.findViewById<ProgressBar>(talsavia.indi.piping.R.id.progressBar)?.visibility = View.VISIBLE
			}

			override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
				// A link followed while a page is still loading counts as a redirect, so the next
				// onPageFinished keeps the progress bar visible.
				if (!pageReady){
					urlOverridden = true
				}

				if (url == null || !handleAppUrl(url)){
					pageReady = false
					view?.loadUrl(url)
				}
				// Returning true means the web view never loads a link on its own; it is either
				// loaded explicitly above or consumed by handleAppUrl.
				return true
			}

			override fun onPageFinished(view: WebView, url: String) {
				if (!urlOverridden) {
					pageReady = true
				}

				// A finish that follows a redirect only clears the flag, so the bar stays visible.
				// The bar hides on the next finish that had no redirect, when pageReady has become
				// true.
				if (!pageReady || urlOverridden){
					urlOverridden = false
				} else {
					this@WebFragment.view?.findViewById<ProgressBar>(talsavia.indi.piping.R.id.progressBar)?.visibility = View.GONE
				}


			}
		}
	}

	companion object{
		fun openUrl(context: Context, url: String){
			val bundle = Bundle()
			bundle.putString("url", url)

			BaseTerminalActivity.launch(context, TerminalActivity::class.java, WebFragment::class.java,
					bundle, 1048576)
		}
	}
}
