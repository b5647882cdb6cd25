/*
 * Carries out the "simple" tour: a start tooltip on the input display is replaced, on the first
 * typed input at step 0, by a result tooltip over the selections. A connect tooltip follows after
 * 1200 ms, and the result tooltip is removed at 2400 ms. After a connection, if the selections
 * hold more than two children, a tooltip points at the third one, and a tap there or new input
 * moves on to the go tooltip and then to the shop tooltip, whose dismissal finishes the tour. The
 * in-memory flags shopShown and resultShown keep the result and shop tooltips to one showing each
 * per instance. dismissGuides tears down the live tooltips and jumps to the shop step when the
 * connected or go tooltip was open.
 */
package com.talsavia.piping.home;

import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import com.ss.aris.R;
import com.ss.aris.open.pipes.entity.Instruction;

import general.analystics.Analystics;

import tourguide.tourguide.Overlay;
import tourguide.tourguide.Pointer;
import tourguide.tourguide.ToolTip;
import tourguide.tourguide.TourGuide;

class SimpleGuidance extends AbsGuidance {

    SimpleGuidance(ArisLauncher launcher) {
        super(launcher);
    }

    /**
     * Not persisted, so a new SimpleGuidance may show the result and shop tooltips again.
     */
    private boolean shopShown = false, resultShown = false;
    private TourGuide resultGuide;
    private TourGuide goGuide;


    private void showResultGuide() {
        Analystics.onEvent(launcher, "_result");
        resultGuide = TourGuide.init(launcher)
                .setToolTip(new ToolTip()
                        .setGravity(Gravity.TOP)
                        .setTitle(launcher.getString(R.string.guide_result_title))
                        .setDescription(launcher.getString(R.string.guide_result_desc)));

        // Taps on this overlay do nothing; it closes only through the 2400 ms timer in
        // onInstruction or through dismissGuides.
        resultGuide.setOverlay(new Overlay().disableClick(true));

        // The tag is "selections_h" when orientation is 0, otherwise "selections_v".
        resultGuide.playOn(launcher.findViewById(android.R.id.content)
                .findViewWithTag("selections_" + ((configs.getSelectionsOrientation() == 0)? "h" : "v")));
    }

    private void showGoGuide() {
        Analystics.onEvent(launcher, "_go_" + getGuideName());
        goGuide = TourGuide.init(launcher)
                .with(TourGuide.Technique.Click)
                .setPointer(new Pointer())
                .setToolTip(new ToolTip()
                        .setGravity(Gravity.TOP)
                        .setTitle(launcher.getString(R.string.guide_go_title))
                        .setDescription(launcher.getString(R.string.guide_go_desc)));

        goGuide.setOverlay(new Overlay().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (goGuide != null) {
                    goGuide.cleanUp();
                    showShopGuide();
                }
            }
        }));

        goGuide.playOn(launcher.findViewById(R.id.inputDisplay));
    }


    @Override
    public void onInstruction(Instruction instruction) {
        // Read once at entry: showConnectGuide later stores 1, but this local keeps the earlier
        // value for the checks below.
        int step = getStep();

        if (!instruction.isBodyEmpty()) {
            if (startGuide != null) {
                startGuide.cleanUp();
                startGuide = null;
            }

            // For example, the first non-empty input at step 0 shows the result tooltip now, the
            // connect tooltip at 1200 ms, and removes the result tooltip at 2400 ms.
            if (step == 0 && !resultShown) {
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
                        if (resultGuide != null) {
                            resultGuide.cleanUp();
                            resultGuide = null;
                        }
                    }
                }, 2400);
            }


        }

        // A non-empty pre part while the connected tooltip is open moves on to the go tooltip,
        // just as tapping its overlay does.
        if (connectedGuide != null && !instruction.isPreEmpty()) {
            connectedGuide.cleanUp();
            connectedGuide = null;
            showGoGuide();
        }

        // When step 1 was restored from an earlier session, the connect tooltip is shown again on
        // the first instruction, and connectGuideShown keeps it to once.
        if (step == 1) {
            if (!connectGuideShown) {
                showConnectGuide();
            }
        }
    }
    @Override
    protected String getGuideName() {
        return "simple";
    }

    @Override
    void onReset() {

    }

    @Override
    void showShopGuide() {
        // Only the first call per instance stores step 4 and shows the tooltip; later calls do
        // nothing.
        if (!shopShown) {
            shopShown = true;
            super.showShopGuide();
        }
    }

    @Override
    public void dismissGuides() {
        // Becomes true when the connected or go tooltip was open, meaning the user had moved past
        // connecting.
        boolean shown = false;
        if (connectedGuide != null) {
            connectedGuide.cleanUp();
            connectedGuide = null;
            shown = true;
            // When this runs, the immediate showShopGuide below has already set shopShown, so this
            // delayed call does nothing.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    showShopGuide();
                }
            }, 500);
        }

        if (goGuide != null) {
            goGuide.cleanUp();
            goGuide = null;
            shown = true;
        }

        if (shown) {
            showShopGuide();
        }

        if (resultGuide != null) {
            resultGuide.cleanUp();
            resultGuide = null;
        }
    }

    @Override
    protected void onConnected() {
        ViewGroup selections = launcher.findViewById(R.id.selections);

        // The tooltip points at child index 2, so at least three children are needed; with two or
        // fewer, the failure is logged and the tour skips to the shop.
        if (selections.getChildCount() > 2) {
            Analystics.onEvent(launcher, "_connected" + "_" + getGuideName());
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
                    if (connectedGuide != null) {
                        connectedGuide.cleanUp();
                        connectedGuide = null;
                        showGoGuide();
                    }
                }
            }));

            connectedGuide.playOn(selections.getChildAt(2));
        } else {
            Analystics.onEvent(launcher, "_connect_failed" + "_" + getGuideName());
            showShopGuide();
        }
    }
}
