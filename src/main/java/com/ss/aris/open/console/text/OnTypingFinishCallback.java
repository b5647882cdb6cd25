/*
 * Single-method callback signaling that typing has finished.
 */
package com.ss.aris.open.console.text;

public interface OnTypingFinishCallback {
    void onTypingFinished();
}
