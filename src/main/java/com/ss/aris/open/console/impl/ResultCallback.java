/*
 * Gets the result code and data of Console.requestResult's intent.
 */
package com.ss.aris.open.console.impl;

import android.content.Intent;

public interface ResultCallback {
    void onActivityResult(int resultCode, Intent data);
}
