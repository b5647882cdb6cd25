/*
 * Runs a first-run tooltip tour over the launcher and saves its progress as an integer "step" in
 * the private "guidance" preferences file. dispatchStep reads that step on entry: it shows the
 * start tooltip at 0, waits at 1 and reopens the shop tooltip at 4. showConnectGuide records step
 * 1, showShopGuide records 4 and finishGuidance records 5, which ends the tour. Subclasses supply
 * the guide name used in every analytics event and react to instructions, connection, reset and
 * dismissal through the abstract hooks. startGuide and connectedGuide are shared with subclasses,
 * which clean them up and null them as the user moves on.
 */
package com.talsavia.piping.home;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;

import com.talsavia.piping.utils.Methods;
import com.ss.aris.R;
import com.ss.aris.open.pipes.entity.Instruction;
import com.ss.common.Logger;

import general.analystics.Analystics;

import indi.talsavia.piping.config.InternalConfigs;
import indi.talsavia.piping.console.OnConnectionListener;

import tourguide.tourguide.Overlay;
import tourguide.tourguide.Pointer;
import tourguide.tourguide.ToolTip;
import tourguide.tourguide.TourGuide;

public abstract class AbsGuidance {
    protected ArisLauncher launcher;
    /**
     * Every subclass reaches this through the single constructor, so all guidance variants read
     * and write the same "step" key.
     */
    protected SharedPreferences prefs;
    protected InternalConfigs configs;

    AbsGuidance(ArisLauncher launcher) {
        this.launcher = launcher;
        prefs = launcher.getSharedPreferences("guidance", Context.MODE_PRIVATE);
        configs = new InternalConfigs(launcher);
    }

    /**
     * Set only once showConnectGuide finds a target view; it lives in memory, not in prefs, so
     * subclasses use it to avoid a second connect tooltip in the same session.
     */
    boolean connectGuideShown = false;

    /**
     * Each field is nulled once its tooltip is cleaned up, and the null checks elsewhere rely on
     * that to act only once.
     */
    TourGuide startGuide, connectedGuide;

    private void showStartGuide() {
        Analystics.onEvent(launcher, "_start_" + getGuideName());
        startGuide = TourGuide.init(launcher)
                .setToolTip(new ToolTip()
                        .setGravity(Gravity.TOP)
                        .setTitle(launcher.getString(R.string.guide_start_title))
                        .setDescription(launcher.getString(R.string.guide_start_desc)));

        startGuide.setOverlay(new Overlay().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A subclass may already have cleaned up and nulled startGuide when input arrived,
                // so this check keeps onOverlayClicked to at most one call per shown tooltip.
                if (startGuide != null) {
                    startGuide.cleanUp();
                    startGuide = null;

                    onOverlayClicked();
                }
            }
        }));

        startGuide.playOn(launcher.findViewById(R.id.inputDisplay));
    }

    /**
     * Does nothing by default; subclasses override it to react to a tap that dismisses the start
     * tooltip.
     */
    protected void onOverlayClicked() {

    }

    protected abstract String getGuideName();

    private void finishGuidance() {
        // Storing 5 makes dispatchStep match no case and return false on later launches, so no
        // tooltip appears again.
        prefs.edit().putInt("step", 5).apply();
        Analystics.onEvent(launcher, "_over_" + getGuideName());
    }

    int getStep() {
        // Returns 0 when nothing is saved, so a fresh install begins with the start tooltip.
        return prefs.getInt("step", 0);
    }

    abstract void onInstruction(Instruction instruction);

    protected void logMessage(String msg) {
        Logger.d(getClass().getSimpleName(), msg);
    }

    /**
     * Returns true only for steps 0 and 1; step 4 reopens the shop tooltip but still returns
     * false, as does any other value such as 5. When Methods.shouldSkipGuidance is true, the step
     * is forced to 5 and false is returned without showing anything.
     */
    boolean dispatchStep() {
        if (Methods.shouldSkipGuidance()) {
            //ignore
            prefs.edit().putInt("step", 5).apply();
        } else {
            int step = getStep();
            logMessage("step: " + step);

            switch (step){
                case 0:
                    showStartGuide();
                    return true;
                case 1:
                    return true;
                case 4:
                    showShopGuide();
                    break;
            }
        }
        return false;
    }

    void showConnectGuide() {
        View target;
        // Keyboard type 0 points at btn_connect; every other type points at
        // btn_keyboard_connect_place_holder.
        if (configs.getKeyboardType() == 0) {
            target = launcher.findViewById(R.id.btn_connect);
        } else {
            target = launcher.findViewById(R.id.btn_keyboard_connect_place_holder);
        }

        // If the view isn't found, nothing is stored and connectGuideShown stays false, so a later
        // call can try again.
        if (target != null) {
            connectGuideShown = true;
            // Step 1 is saved before the tooltip plays, so after a restart dispatchStep returns
            // true without showing the start tooltip.
            prefs.edit().putInt("step", 1).apply();
            Analystics.onEvent(launcher, "_connect_" + getGuideName());
            final TourGuide guide = TourGuide.init(launcher)
                    .with(TourGuide.Technique.Click)
                    .setPointer(new Pointer())
                    .setToolTip(new ToolTip()
                            .setGravity(Gravity.TOP)
                            .setTitle(launcher.getString(R.string.guide_connection_title))
                            .setDescription(launcher.getString(R.string.guide_connection_desc)));

            // A tap on the overlay counts as connecting: it runs the same cleanup and onConnected
            // path as a real connection.
            guide.setOverlay(new Overlay().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    guide.cleanUp();
                    onConnected();
                    launcher.setOnConnectionListener((OnConnectionListener) null);
                }
            }));

            // Clearing the listener after the first path fires keeps a later connection from
            // calling onConnected a second time.
            launcher.setOnConnectionListener(new OnConnectionListener() {
                @Override
                public void onConnected() {
                    guide.cleanUp();
                    AbsGuidance.this.onConnected();
                    launcher.setOnConnectionListener((OnConnectionListener) null);
                }
            });

            guide.playOn(target);

        }
    }

    abstract void onConnected();

    void showShopGuide() {
        // Step 4 is saved before the delayed lookup, so if the app stops during the delay the next
        // dispatchStep shows the shop tooltip again.
        prefs.edit().putInt("step", 4).apply();
        Analystics.onEvent(launcher, "_shop_" + getGuideName());

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                View shop = launcher.findViewByName("store");

                if (shop != null) {
                    // Selections orientation 0 puts the tooltip above the store view; any other
                    // value puts it to the left.
                    int gravity = (configs.getSelectionsOrientation() == 0 ? Gravity.TOP : Gravity.LEFT);
                    final TourGuide guide = TourGuide.init(launcher)
                            .setPointer(new Pointer())
                            .setToolTip(new ToolTip()
                                    .setGravity(gravity)
                                    .setTitle(launcher.getString(R.string.guide_shop_title))
                                    .setDescription(launcher.getString(R.string.guide_shop_desc)));

                    guide.setOverlay(new Overlay().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            guide.cleanUp();
                            finishGuidance();
                        }
                    }));

                    guide.playOn(shop);
                } else {
                    // With no "store" view to point at, the tour finishes at once.
                    finishGuidance();
                }
            }
        }, 500);
    }

    abstract void onReset();

    abstract void dismissGuides();
}
