/*
 * Marks the console ready once startUp finishes, types the start text when the launcher starts,
 * and passes a tap on input_hint to onUserTap. The start text comes from getInitText, which
 * formats it, and goes through displayText to inputInitText, so a subclass can replace either
 * step.
 */
package com.ss.arison;

import android.os.Bundle;
import android.view.View;

import com.ss.aris.R;

/**
 * Tells when the system (the console) is ready, types the start text once the launcher starts,
 * and passes a tap on the start hint on.
 */
public abstract class TerminalNotificationLauncher extends BaseTerminalLauncher {
    protected boolean isSystemReady = false;
    protected View inputHintView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must contain input_hint, or setting the listener fails.
        inputHintView = findViewById(R.id.input_hint);
        inputHintView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onUserTap();
            }
        });
    }

    @Override
    protected void startUp() {
        super.startUp();
        // Set only after super.startUp returns, so it stays false while startup is still running.
        isSystemReady = true;
    }

    @Override
    protected void onLauncherStart() {
        super.onLauncherStart();
        // The callback does nothing, so nothing waits for the typing to end.
        displayInitText(new Runnable() {
            @Override
            public void run() {
            }
        });
    }

    protected void onUserTap() {
    }

    public void displayInitText(Runnable onDone) {
        displayText(getInitText(), onDone);
    }

    protected void displayText(String text, Runnable onDone) {
        inputInitText(text, onDone);
    }

    protected String getInitText() {
        return formatInitText();
    }
}
