/*
 * Queries stored keyboard items through ActiveAndroid: either all rows, or whether any row's cId
 * matches the keyboard's sid.
 */
package com.talsavia.piping.store.keyboard

import com.activeandroid.query.Select

import indi.shinado.piping.addons.keyboard.KeyboardItem

class KeyboardDao{
	fun getAllKeyboards(): List<KeyboardItem> {
		return Select().from(KeyboardItem::class.java).execute()
	}

	fun isDownloaded(keyboard: KeyboardItem): Boolean {
		return Select().from(KeyboardItem::class.java).where("cId = ?", keyboard.sid).exists()
	}
}
