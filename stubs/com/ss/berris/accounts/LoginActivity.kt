package com.ss.berris.accounts

import android.content.Context
import android.util.Log

/**
 * Stand-in for the sign-in screen of the other versions (a hosted sign-in service): nobody can
 * sign in here, so no UserLoginEvent is ever posted.
 */
object LoginActivity {

    @JvmStatic
    fun start(context: Context) {
        Log.d("LoginActivity", "sign-in is not available")
    }

    @JvmStatic
    fun start(context: Context, fromUpgrade: Boolean, flag: Int) {
        start(context)
    }
}
