package com.ss.berris.impl

import android.content.Context

/**
 * The account settings of the other versions' launchers.
 */
class Settings(context: Context) {
    private val prefs = context.getSharedPreferences("settings", Context.MODE_PRIVATE)

    /**
     * apply() writes to disk in the background; the value reads back at once.
     */
    fun setPremium(premium: Boolean) = prefs.edit().putBoolean("premium", premium).apply()
}
