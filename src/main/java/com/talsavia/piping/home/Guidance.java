/*
 * Runs a first-run tour over the launcher with TourGuide overlays and saves progress as an integer
 * "step" in the "guidance" preferences, so the tour resumes across launches. tryShowGuide starts
 * from the saved step; onInstruction moves from the start hint to the result and connect hints; a
 * connection or an overlay tap leads on to the connected hint, then the go hint, then the shop
 * hint, whose overlay tap writes step 5. Each hint is kept in a field and set back to null after
 * cleanup, so null checks tell whether it is still up. The boolean flags stop repeats only within
 * one instance.
 */
package com.talsavia.piping.home;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import com.talsavia.piping.utils.Methods;
import com.ss.aris.R;
import com.ss.aris.open.pipes.entity.Instruction;

import general.analystics.Analystics;

import indi.shinado.piping.console.OnConnectionListener;

import tourguide.tourguide.Overlay;
import tourguide.tourguide.Pointer;
import tourguide.tourguide.ToolTip;
import tourguide.tourguide.TourGuide;

class Guidance {
    /**
     * These guards live in memory only; a new Guidance starts with them false, while the saved
     * step carries over.
     */
    private boolean shopShown = false, resultShown = false, connectShown = false;
    private SharedPreferences prefs;
    private ArisLauncher launcher;
    /**
     * Each field is set when its hint is shown; the paths that test it for null also clear it
     * after cleanup, which keeps cleanup from running twice.
     */
    private TourGuide startGuide, resultGuide, connectGuide, connectedGuide, goGuide;

    Guidance(ArisLauncher launcher){
        this.launcher = launcher;
        // Private preferences file holding only the "step" key used by this class.
        prefs = launcher.getSharedPreferences("guidance", Context.MODE_PRIVATE);
    }

    private void log(String message){
        Log.d(getClass().getSimpleName(), message);
    }

    private void showStartGuide(){
        Analystics.logEvent(launcher, "guide_start");

        // cleanUp() is used throughout to
        // dismiss a guide.
        startGuide = TourGuide.init(launcher)
                .setToolTip(new ToolTip()
                        .setGravity(Gravity.TOP)
                        .setTitle(launcher.getString(R.string.guide_start_title))
                        .setDescription(launcher.getString(R.string.guide_start_desc))
                );

        // Tapping the overlay closes the start hint. The null check is needed because
        // onInstruction may already have cleared it.
        startGuide.setOverlay(new Overlay().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (startGuide != null){
                    startGuide.cleanUp();
                    startGuide = null;
                }
            }
        }));

        // The start hint points at the input display view.
        startGuide.playOn(launcher.findViewById(R.id.inputDisplay));
    }

    /**
     * dismiss can call this both at once and again 500 ms later; the flag makes only the first
     * call show the shop hint.
     */
    private void showShopGuideOnce(){
        if (!shopShown){
            shopShown = true;
            showShopGuide();
        }
    }

    private void finishGuide(){
        // Step 5 is final: tryShowGuide's default branch shows nothing and returns false.
        prefs.edit().putInt("step", 5).apply();
        Analystics.logEvent(launcher, "guide_over");
    }

    private void showShopGuide(){
        // Step 4 is saved before anything shows, so a restart at step 4 shows the shop hint again
        // through tryShowGuide until its overlay is tapped.
        prefs.edit().putInt("step", 4).apply();
        Analystics.logEvent(launcher, "guide_shop");
        // If the pipe view cannot be found, the tour ends at once through finishGuide in the else
        // branch.
        final View target = launcher.findPipeView(19);

        if (target != null) {
            launcher.collapseFolder();
            // The hint is attached 500 ms after the folder is collapsed, not in the same frame.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    final TourGuide guide = TourGuide.init(launcher)
                            .setPointer(new Pointer())
                            .setToolTip(new ToolTip()
                                    .setGravity(Gravity.BOTTOM)
                                    .setTitle(launcher.getString(R.string.guide_shop_title))
                                    .setDescription(launcher.getString(R.string.guide_shop_desc))
                            );

                    guide.setOverlay(new Overlay().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Only this overlay tap completes the tour; leaving it some other way
                            // keeps step 4.
                            guide.cleanUp();
                            finishGuide();
                        }
                    }));

                    guide.playOn(target);
                }
            }, 500);


        } else {
            finishGuide();
        }
    }

    private void showResultGuide(){
        Analystics.logEvent(launcher, "guide_result");
        resultGuide = TourGuide.init(launcher)
                .setToolTip(new ToolTip()
                        .setGravity(Gravity.TOP)
                        .setTitle(launcher.getString(R.string.guide_result_title))
                        .setDescription(launcher.getString(R.string.guide_result_desc))
                );

        // Taps on this overlay do nothing; the result hint is removed only by the 2400 ms timer in
        // onInstruction or by dismiss.
        resultGuide.setOverlay(new Overlay().disableClick(true));

        resultGuide.playOn(launcher.findViewById(R.id.selections));
    }

    private void showConnectGuide(){
        View target = launcher.findViewById(R.id.btn_connect);

        // Without the connect button nothing changes: connectShown stays false and the step is not
        // written.
        if (target != null) {
            connectShown = true;
            // Step 1 is saved as soon as the connect hint shows, so after a restart tryShowGuide
            // returns true without a hint and the next instruction brings the hint back.
            prefs.edit().putInt("step", 1).apply();

            Analystics.logEvent(launcher, "guide_connect");

            connectGuide = TourGuide.init(launcher)
                    .with(TourGuide.Technique.Click)
                    .setPointer(new Pointer())
                    .setToolTip(new ToolTip()
                            .setGravity(Gravity.TOP)
                            .setTitle(launcher.getString(R.string.guide_connection_title))
                            .setDescription(launcher.getString(R.string.guide_connection_desc))
                    );

            // An overlay tap and a real connection run the same three steps. Closing first nulls
            // connectGuide, so running them a second time only re-shows the connected hint, and
            // clearing the listener stops a later connection from repeating them.
            connectGuide.setOverlay(new Overlay().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    closeConnectGuide();
                    showConnectedGuide();
                    launcher.setOnConnectionListener(null);
                }
            }));

            launcher.setOnConnectionListener(new OnConnectionListener() {
                @Override
                public void onConnected() {
                    closeConnectGuide();
                    showConnectedGuide();
                    launcher.setOnConnectionListener(null);
                }
            });

            connectGuide.playOn(target);
        }
    }

    private void closeConnectGuide(){
        if (connectGuide != null){
            connectGuide.cleanUp();
            connectGuide = null;
        }
    }

    private void showConnectedGuide(){

        ViewGroup group = launcher.findViewById(R.id.selections);
        // The target is the third child, so more than two children are needed; with exactly two,
        // "guide_connect_failed" is logged and no further hint follows, leaving the step at 1.
        if (group.getChildCount() > 2){
            Analystics.logEvent(launcher, "guide_connected");
            connectedGuide = TourGuide.init(launcher)
                    .with(TourGuide.Technique.Click)
                    .setPointer(new Pointer())
                    .setToolTip(new ToolTip()
                            .setGravity(Gravity.TOP)
                            .setTitle(launcher.getString(R.string.guide_connected_title))
                            .setDescription(launcher.getString(R.string.guide_connected_desc)));

            connectedGuide.setOverlay(new Overlay().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The null check makes a second tap a no-op once onInstruction has already
                    // moved on to the go hint.
                    if (connectedGuide != null){
                        connectedGuide.cleanUp();
                        connectedGuide = null;
                        showGoGuide();
                    }
                }
            }));

            connectedGuide.playOn(group.getChildAt(2));
        } else {
            Analystics.logEvent(launcher, "guide_connect_failed");
        }
    }

    private void showGoGuide(){
        Analystics.logEvent(launcher, "guide_go");
        goGuide = TourGuide.init(launcher)
                .with(TourGuide.Technique.Click)
                .setPointer(new Pointer())
                .setToolTip(new ToolTip()
                        .setGravity(Gravity.TOP)
                        .setTitle(launcher.getString(R.string.guide_go_title))
                        .setDescription(launcher.getString(R.string.guide_go_desc)));

        // A tap cleans up the go hint and moves to the shop hint at most once; goGuide keeps its
        // value here.
        goGuide.setOverlay(new Overlay().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (goGuide != null){
                    goGuide.cleanUp();
                    showShopGuideOnce();
                }
            }
        }));

        // The go hint points at the input display, the same anchor as the start hint.
        goGuide.playOn(launcher.findViewById(R.id.inputDisplay));
    }

    void onInstruction(Instruction instruction) {
        // The step is read once here, so a write made later in this call does not change the
        // checks below.
        int step = prefs.getInt("step", 0);
        // Any instruction with a body closes the start hint.
        if (!instruction.isBodyEmpty()){
            if (startGuide != null){
                startGuide.cleanUp();
                startGuide = null;
            }

            // Timeline for the first instruction at step 0: the result hint shows at 0 ms, the
            // connect hint at 1200 ms, and the result hint is removed at 2400 ms, so the two
            // overlap for 1.2 s.
            if (step == 0 && !resultShown){
                resultShown = true;
                showResultGuide();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showConnectGuide();
                    }
                }, 1200);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (resultGuide != null){
                            resultGuide.cleanUp();
                            resultGuide = null;
                        }
                    }
                }, 2400);
            }
        }

        // Typed input with a non-empty pre part while the connected hint is up moves the tour on
        // to the go hint.
        if (connectedGuide != null && !instruction.isPreEmpty()){
            connectedGuide.cleanUp();
            connectedGuide = null;
            showGoGuide();
        }

        // This brings the connect hint back after a restart at step 1, at most once per instance.
        if (step == 1 && !connectShown){
            showConnectGuide();
        }
    }

    /**
     * Returns true only for steps 0 and 1, the steps where the tour is still waiting for input.
     */
    boolean tryShowGuide() {
        if (Methods.shouldSkipGuide()){
            // Skipping saves step 5, so the tour stays off on later launches as well.
            prefs.edit().putInt("step", 5).apply();
            return false;
        } else {
            int step = prefs.getInt("step", 0);
            log("step: " + step);

            switch (step) {
                case 0:
                    showStartGuide();
                    return true;
                case 1:
                    return true;
                // Steps 2, 3 and 4 all resume at the shop hint and return false.
                case 2:
                    //fall through
                case 3:
                case 4:
                    showShopGuide();
                    return false;
                default:
                    return false;
            }
        }
    }

    /**
     * Closing the connected or go hint jumps ahead to the shop hint. With the connected hint up,
     * the shop hint shows at once through showShop, and the call posted for 500 ms later finds
     * shopShown true and does nothing.
     */
    void dismiss() {
        boolean showShop = false;
        if (connectedGuide != null){
            connectedGuide.cleanUp();
            connectedGuide = null;
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    showShopGuideOnce();
                }
            }, 500);
            showShop = true;
        }

        if (goGuide != null){
            goGuide.cleanUp();
            goGuide = null;
            showShop = true;
        }

        if (showShop){
            showShopGuideOnce();
        }

        // The result hint does not lead to a shop hint; it is only removed.
        if (resultGuide != null){
            resultGuide.cleanUp();
            resultGuide = null;
        }

        // the connect hint stays at step 1: it comes back on the next start
        closeConnectGuide();
    }

    //step: prefs:step
    //0: start
    //1: show result, wait for connect
    //4: shop hinted, wait for shop click
    //5: shop clicked, finish
}
