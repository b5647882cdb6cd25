/*
 * A single shared output callback that ignores every output it gets.
 */
package com.talsavia.piping.home.guide;

import com.ss.aris.open.pipes.BasePipe;

final class DiscardingOutputCallback implements BasePipe.OutputCallback {
    public static final DiscardingOutputCallback instance = new DiscardingOutputCallback();

    @Override
    public final void onOutput(String output) {
    }
}
