// Stand-in for the Umeng analytics SDK (an outside analytics service): initialising it only notes
// it in the log.
package com.umeng.commonsdk;

import android.content.Context;
import android.util.Log;

public class UMConfigure {

    public static final int DEVICE_TYPE_PHONE = 1;

    public static void init(Context context, int deviceType, String pushSecret) {
        Log.d("UMConfigure", "init " + context.getPackageName() + ", device type " + deviceType);
    }
}
