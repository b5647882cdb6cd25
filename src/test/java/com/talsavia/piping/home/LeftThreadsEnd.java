package com.talsavia.piping.home;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;

/**
 * Ends the threads a test left running before the next test is set up. The app starts its own
 * threads (the console's typing, scripted input, the update check, HTTP calls) without a name, and
 * they post to the main looper when they wake; one that outlives its test would post into the next
 * test while it has no application yet. Ended here, what they posted goes with the looper's reset
 * that follows. Robolectric calls this first in every test's set-up (registered in
 * META-INF/services).
 */
public class LeftThreadsEnd implements TestEnvironmentLifecyclePlugin {

    @Override
    public void onSetupApplicationState() {
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            // Only threads with the default "Thread-N" name are ended. Named threads, such as the
            // platform's and Robolectric's own, are left alone.
            if (!thread.getName().startsWith("Thread-")) continue;
            try {
                // each interrupt cuts one of its pauses short, until it has run to its end
                while (thread.isAlive()) {
                    thread.interrupt();
                    thread.join(20);
                }
            } catch (InterruptedException e) {
                // Fails the set-up if the set-up thread itself is interrupted while waiting.
                throw new IllegalStateException(e);
            }
        }
    }
}
