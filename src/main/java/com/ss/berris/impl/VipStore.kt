package com.ss.berris.impl

import android.content.Context

/**
 * Whether the signed-in user is a VIP, as the backend last told.
 */
class VipStore(context: Context) {
    private val prefs = context.getSharedPreferences("vip", Context.MODE_PRIVATE)

    /**
     * Stored as "isVIP" in the "vip" prefs; apply() writes asynchronously.
     */
    fun setVip(vip: Boolean) = prefs.edit().putBoolean("isVIP", vip).apply()

}
