/*
 * Application subclass that stores itself in a static field so getContext works anywhere, and
 * starts ActiveAndroid on creation.
 */
package com.ss.common;

import android.app.Application;
import android.content.Context;

import com.activeandroid.ActiveAndroid;

public class DefaultApplication extends Application {

    private static DefaultApplication instance;

    /**
     * Returns null until onCreate has run.
     */
    public static Context getContext() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        ActiveAndroid.initialize(this);
    }
}
