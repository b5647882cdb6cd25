package com.talsavia.piping.home.guide;

import com.ss.aris.open.pipes.BasePipe;

/**
 * Holds no state, so the single shared instance can be handed to every caller.
 */
final class EmptyConsole$getOutputCallback$1 implements BasePipe.OutputCallback {
    public static final EmptyConsole$getOutputCallback$1 instance = new EmptyConsole$getOutputCallback$1();

    @Override
    public final void onOutput(String str) {
    }
}
