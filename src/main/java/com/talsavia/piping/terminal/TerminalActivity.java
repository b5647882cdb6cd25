/*
 * Chooses which fragment the terminal activity hosts. It turns the numeric ids 1, 2 and 3 into
 * fixed fragment class names. Any other value, numeric or not, passes through unchanged.
 */
package com.talsavia.piping.terminal;

import android.content.Intent;
import android.os.Bundle;

import com.talsavia.piping.config.ArisConfigFragment;
import com.talsavia.piping.instantrun.ConfigFragment;
import com.ss.common.base.BaseTerminalActivity;

public class TerminalActivity extends BaseTerminalActivity {
    @Override
    protected String getFragmentName(Intent intent) {
        String fragmentName = super.getFragmentName(intent);
        try {
            // numeric ids stand for the built-in fragments
            switch (Integer.parseInt(fragmentName)) {
                case 1:
                    return ArisConfigFragment.class.getName();
                case 2:
                    // The store fragment is named by a string rather than a class reference.
                    return "com.talsavia.piping.store.ArisStoreFragment";
                case 3:
                    return ConfigFragment.class.getName();
            }
        } catch (NumberFormatException e) {
            // not a numeric id, the name is used as given
        }
        // Reached for unknown numbers such as "7", for non-numeric names, and for a null name,
        // since Integer.parseInt rejects null with a NumberFormatException.
        return fragmentName;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
