/*
 * Delays startup until the inherited isSystemReady flag is true, polling every 800 ms, then hands
 * off to onLauncherStart. A first-run flag decides whether the input hint is shown, and a tap or
 * any call to hideInputHint turns it off. Displaying the init text ends in startSession, which
 * unlocks startTicking and then either starts ticking with the keyboard or calls onKeyboardHidden.
 */
package com.ss.arison;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import general.analystics.Analystics;

public abstract class BaseStartingTerminalLauncher extends TerminalNotificationLauncher {
    protected boolean showInputHint = false;

    /**
     * Gate for startTicking; only startSession sets it, so ticks requested earlier are dropped,
     * not queued.
     */
    private boolean started = false;

    // polls until the system is ready, then starts the launcher
    private void waitForSystemReady() {
        if (isSystemReady) onLauncherStart();
        else {
            // Each miss posts a fresh retry on a Handler for the current thread's looper, and
            // there is no retry limit.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    waitForSystemReady();
                }
            }, 800);
        }
    }

    @Override
    protected void onUserTap() {
        super.onUserTap();

        if(showInputHint) {
            hideInputHint("tap_to_start");
        }
    }

    @Override
    public void displayInitText(Runnable onDone) {
        displayText(getInitText(), new Runnable() {
            @Override
            public void run() {
                logDebug("start:3");
                // startSession runs before onDone, so ticking is already enabled when the caller
                // continues.
                startSession();
                onDone.run();

            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        showInputHint = config.isFirstTimeWith("show_input_hint");

        waitForSystemReady();
    }

    protected void hideInputHint(String from) {
        showInputHint = false;
        Analystics.logEvent(this, from);
        config.clearFirstTimeWith("show_input_hint");
        if(inputHintView != null) {
            inputHintView.setVisibility(View.GONE);
        }
    }

    @Override
    public void startTicking() {
        if (started) super.startTicking();
    }

    protected void onKeyboardHidden() {

    }

    protected void startSession() {
        logDebug("start");

        started = true;

        setIndicator(null);

        if (config.isShowKeyboardOnResume()) {
                logDebug("start, showInputMethod");
                startTicking();
                showInputMethod();

        } else {
            onKeyboardHidden();
        }

        logDebug("display result on empty");


    }

}
