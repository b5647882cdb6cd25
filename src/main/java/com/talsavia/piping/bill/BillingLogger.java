/*
 * Writes billing messages to the Android debug log, but only when Methods.isDebug() returns true.
 */
package com.talsavia.piping.bill;

import android.util.Log;

import com.talsavia.piping.utils.Methods;

public class BillingLogger {
    public static void log(String msg){
        if(Methods.isDebug()){
            Log.d("BillingLogger","log: " + msg);
        }
    }
}
