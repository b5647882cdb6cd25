package com.ss.aris.open.console.functionality;

import android.content.Context;

/**
 * A console that can be locked with a password.
 */
public interface ILock {

    boolean isLocked();

    /**
     * @return false when no password is set, so nothing could be locked
     */
    boolean lock(OnUnlockedListener listener);

    /**
     * Like lock, and the callback hears when a new password had to be set first.
     */
    boolean lock(OnUnlockedListener listener, LockedAfterPwdCallback callback);

    /**
     * Makes the console lock when the screen turns off.
     */
    void lockOnScreenOff();

    boolean needLock();

    void onScreenOff(Context context);

    /**
     * Told when a lock asked for a new password first and then locked.
     */
    interface LockedAfterPwdCallback {
        void onLockedAfterPwdCallback();
    }
}
