/*
 * Checks that entries stored in the cloud tables for purchase orders and premium codes do not
 * unlock premium: the order id typed into the order dialog and the code handed to PremiumRedeemer
 * both end in a "Could not redeem" message, and the "premium" setting stays false. Objects are
 * saved through SaasFactory first and the main looper is idled so the saves finish before the
 * redeemers look them up. shownMessage idles again and reads the message text of the newest
 * dialog.
 */
package com.ss.berris.accounts;

import android.app.Activity;
import android.app.Dialog;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.TextView;

import com.ss.aris.R;

import indi.shinado.piping.saas.ISObject;
import indi.shinado.piping.saas.SaasFactory;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import kotlin.Unit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class RedeemerTest {

    /**
     * Idles first so that the answer of the lookup has reached the main thread and its result
     * dialog is the latest one.
     */
    private String shownMessage() {
        ShadowLooper.idleMainLooper();
        Dialog dialog = ShadowDialog.getLatestDialog();
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void storedOrdersAndCodesRedeemNothing() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The dialogs built on this activity take the app's theme from it.
        activity.setTheme(R.style.AppTheme);
        ISObject order = SaasFactory.createObject(activity, "Purchases");
        order.put("orderId", "GPA.1");
        // No callback is given; the idle below is what lets both saves finish.
        order.save(null);
        ISObject code = SaasFactory.createObject(activity, "Premium");
        code.put("code", "CODE1");
        code.save(null);
        ShadowLooper.idleMainLooper();

        // The callback is a Kotlin function type, so the Java lambda has to return Unit.INSTANCE.
        new OrderRedeemer(activity).showRedeemDialog(() -> Unit.INSTANCE);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.order_id_input)).setText("GPA.1");
        // The typed "GPA.1" equals the stored orderId exactly, yet the expected message is "No
        // such order".
        dialog.findViewById(R.id.btn_go_redeem).performClick();
        assertEquals("Could not redeem: No such order", shownMessage());

        PremiumRedeemer redeemer = new PremiumRedeemer(activity);
        redeemer.redeemCode("CODE1");
        assertEquals("Could not redeem: No such code", shownMessage());
        // a code typed before signing in is bound once the login event comes
        assertTrue(EventBus.getDefault().isRegistered(redeemer));
        // The redeemer is taken off the shared default EventBus so it does not stay registered
        // into other tests.
        redeemer.unregisterEventBus();
        assertFalse(activity.getSharedPreferences("settings", 0).getBoolean("premium", false));
    }
}
