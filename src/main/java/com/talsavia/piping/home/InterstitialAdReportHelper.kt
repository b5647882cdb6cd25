/*
 * Reports an interstitial-ad pass to analytics under the fixed event name "InterstitialAdPass",
 * with the caller's value attached.
 */
package com.talsavia.piping.home

import android.content.Context
import general.analystics.Analystics

class InterstitialAdReportHelper {

    companion object {
        fun logPass(context: Context, value: String) {
            Analystics.logEventValue(context, "InterstitialAdPass", value)
        }
    }
}
