/*
 * Receives the outcome of a Console.requestPermission call.
 */
package com.ss.aris.open.console.impl;

public interface PermissionCallback {
    void onPermissionResult(boolean granted, boolean shouldShowRationale);
}
