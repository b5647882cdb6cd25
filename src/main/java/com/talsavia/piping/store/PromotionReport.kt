/*
 * Sends a message to analytics as an event named "Promotion", through a static helper.
 */
package com.talsavia.piping.store

import android.content.Context

import general.analystics.Analystics

class PromotionReport{
	companion object {
		fun logPromotion(context: Context, msg: String){
			Analystics.logEvent(context, "Promotion", msg)
		}
	}
}
