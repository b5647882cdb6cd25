/*
 * Wraps a Google Mobile Ads interstitial behind AbsInterstitialAd. init must run first: it builds
 * the ad with the unit id from string resources, forwards load, close and failure callbacks to the
 * given listener, and starts the first load. load then reloads with the same request, and show
 * displays the ad only once it has finished loading.
 */
package galvinex.com.news.ads.impl

import android.content.Context

import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.InterstitialAd
import com.ss.common.ads.AbsInterstitialAd

import myapp.com.example.news365_macpro.adsz.R

class AdmobInterstitialAd : AbsInterstitialAd {

    /**
     * Null until init runs, so load and show do nothing before then.
     */
    private var interstitialAd: InterstitialAd? = null
    /**
     * Built once and reused for the first load in init and for every later load call.
     */
    private val adRequest = AdRequest.Builder()
            .addTestDevice("YOUR_TEST_DEVICE_ID")
            .build()

    override fun load() {
        interstitialAd?.loadAd(adRequest)
    }

    override fun init(context: Context, listener: AbsInterstitialAd.AbsInterstitialAdListener?) {
        interstitialAd = InterstitialAd(context.applicationContext).apply {
            adUnitId = context.getString(R.string.admob_interstitial_id)
            adListener = object : AdListener() {
                override fun onAdClosed() {
                    listener?.onAdClosed(this@AdmobInterstitialAd)
                }

                override fun onAdFailedToLoad(errorCode: Int) {
                    // The integer error code is passed on as its decimal string, e.g. 3 becomes
                    // "3".
                    listener?.onAdFailedToLoad(errorCode.toString())
                }

                override fun onAdLoaded() {
                    listener?.onAdLoaded(this@AdmobInterstitialAd)
                }
            }

            // Starts loading at once, so callers need not call load after init.
            loadAd(adRequest)
        }
    }

    override fun show(listener: AbsInterstitialAd.AbsInterstitialEventListener?) {
        interstitialAd?.run {
            // If no ad has loaded yet, nothing is shown and the event listener is not called.
            if (isLoaded) {
                show()
                listener?.onAdShown(this@AdmobInterstitialAd)
            }
        }
    }
}
