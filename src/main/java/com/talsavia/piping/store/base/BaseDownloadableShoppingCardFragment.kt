/*
 * Extends the shopping card fragment so each downloadable item passes through the subclass hook
 * updateItem before it is shown. An item equal to one already listed replaces that entry in place.
 */
package com.talsavia.piping.store.base

import indi.shinado.piping.downloadable.Downloadable

abstract class BaseDownloadableShoppingCardFragment : BaseShoppingCardFragment() {

	override fun addItem(item: Any) {
		val new = item as Downloadable
		// indexOf relies on equals, so an item equal to a listed one is swapped in at the same
		// position instead of being appended.
		val index = adapter.data.indexOf(item)
		if (index >= 0) {
			val old = adapter.data[index] as Downloadable
			updateItem(old, new)
			adapter.setData(index, new)
		} else {
			super.addItem(new)
		}
	}

	abstract fun updateItem(old: Downloadable?, new: Downloadable)

	override fun setItems(list: List<*>?) {
		// A null or empty list returns early without calling super.setItems, so the adapter keeps
		// its previous data.
		if (list == null || list.isEmpty()) {
			return
		}

		list.filterIsInstance<Downloadable>()
				.forEach { updateItem(null, it) }

		super.setItems(list)
	}

	override fun onDestroyView() {
		super.onDestroyView()
	}
}
