/*
 * Lists console items in a store screen built on the downloadable card fragment. The list arrives
 * as a serialized argument set by newInstance. Each item is marked downloaded when a stored row
 * matches its server id, and a replacement with a higher version is flagged for update.
 * onViewCreated reads the current console from InternalConfigs. Applying an item stores its server
 * id there, updates currentName and posts a ConsoleApplyEvent on the EventBus.
 */
package com.talsavia.piping.store.console

import android.os.Bundle
import android.view.View

import com.activeandroid.query.Select
import com.chad.library.adapter.base.BaseQuickAdapter
import com.talsavia.piping.store.ApplicableItemAdapter
import com.talsavia.piping.store.base.BaseDownloadableShoppingCardFragment
import com.ss.aris.R

import indi.shinado.piping.addons.console.ConsoleApplyEvent
import indi.shinado.piping.addons.console.ConsoleItem
import indi.shinado.piping.downloadable.Downloadable
import indi.shinado.piping.settings.InternalConfigs

import java.io.Serializable

import org.greenrobot.eventbus.EventBus

class ConsoleStoreFragment : BaseDownloadableShoppingCardFragment() {
	lateinit var configs: InternalConfigs
	var currentName = ""

	override fun updateItem(old: Downloadable?, new: Downloadable){
		(new as ConsoleItem).isDownloaded = Select().from(ConsoleItem::class.java).where("cId = ?", new.serverId).exists()

		// old is null on the first setItems pass, so only replacing an item with a higher
		// versionCode sets needUpdate; an equal or lower version leaves it unset.
		if (old != null && (new as ConsoleItem).versionCode > (old as ConsoleItem).versionCode){
			new.update()
			new.needUpdate = true
		}
	}

	override fun createAdapter(): BaseQuickAdapter<*, *> {
		return object : ApplicableItemAdapter<ConsoleItem>(context, getBillManager(), R.layout.item_widget) {
			override fun onApplyDownloaded(item: ConsoleItem?) {
				this@ConsoleStoreFragment.showMessage("downloaded: ${item?.className}")
			}

			override fun getAppliedName(): String {
				return currentName
			}

			override fun onItemApplied(item: ConsoleItem?) {
				if (item != null) {
					configs.setConsoleWallpaper(item.serverId)
					currentName = item.name
					this@ConsoleStoreFragment.showMessage("apply: ${item.className}")
					EventBus.getDefault().post(ConsoleApplyEvent(item))
				}
			}
		}
	}

	override fun getTitleRes(): Int {
		return R.string.console
	}

	override fun onDestroyView() {
		super.onDestroyView()
	}

	override fun isCardLayout(): Boolean {
		return false
	}

	override fun onViewCreated(view: View, bundle: Bundle?) {
		super.onViewCreated(view, bundle)

		// configs is lateinit and assigned only here, so onItemApplied must not run before the
		// view is created.
		configs = InternalConfigs(context)
		val item = ConsoleItem().getById(configs.getConsoleWallpaper()) as ConsoleItem?
		if (item != null) {
			currentName = item.name
		}

		// Requires the "list" argument that newInstance puts in; a fragment created without it
		// throws here.
		val list: ArrayList<ConsoleItem> = arguments!!.getSerializable("list") as ArrayList<ConsoleItem>
		setItems(list)
	}

	companion object {
		fun newInstance(list: ArrayList<ConsoleItem>): ConsoleStoreFragment {
			val fragment = ConsoleStoreFragment()
			val bundle = Bundle()
			bundle.putSerializable("list", list as Serializable)
			fragment.arguments = bundle
			return fragment
		}
	}
}
