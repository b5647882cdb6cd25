/*
 * Starts the Google Mobile Ads SDK once when the application process starts, after the base
 * application setup.
 */
package galvinex.com.news.ads;

import com.google.android.gms.ads.MobileAds;
import com.ss.common.DefaultApplication;

import myapp.com.example.news365_macpro.adsz.R;

public class AdszApplication extends DefaultApplication {

    @Override
    public void onCreate() {
        super.onCreate();

        // The ad app ID is read from string resources, so changing it needs no code edit.
        MobileAds.initialize(this, getString(R.string.admob_ad_id));
    }

}
