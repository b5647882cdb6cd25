/*
 * Registers a receiver for the screen-off broadcast. On each broadcast it locks when the ILock
 * asks for it, then reports the screen-off either way. Call register before unregister, since
 * unregistering a receiver that was never registered throws.
 */
package indi.shinado.piping.addons.lock;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.ss.aris.open.console.functionality.ILock;

/**
 * Locks the console when the screen goes off.
 */
public class LockHelper {

    private final ILock lock;
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (lock.needLock()) {
                lock.lockOnScreenOff();
            }
            lock.onScreenOff(context);
        }
    };

    public LockHelper(ILock lock) {
        this.lock = lock;
    }

    public void register(Context context) {
        context.registerReceiver(receiver, new IntentFilter(Intent.ACTION_SCREEN_OFF));
    }

    public void unregister(Context context) {
        context.unregisterReceiver(receiver);
    }
}
