/*
 * Entry activity that picks the first screen and closes itself. The theme chooser opens only while
 * both the "v1230" and "launching" first-time keys are unset; every other case goes straight to
 * MainActivity.
 */
package com.talsavia.piping.home;

import android.content.Intent;
import android.os.Bundle;

import com.talsavia.piping.home.guide.ThemeChooseActivity;
import com.ss.common.base.BaseActivity;

import indi.shinado.piping.settings.InternalConfigs;

public final class LaunchActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        InternalConfigs configs = new InternalConfigs(this);
        if (configs.isFirstTime("v1230")){
            if (configs.isFirstTime("launching")){
                // The key is marked done before the chooser starts, so the next launch goes to
                // MainActivity even if the chooser is left early.
                configs.markFirstTimeDone("launching");
                Intent intent = new Intent(this, ThemeChooseActivity.class);
                startActivity(intent);
            } else {
                Intent intent = new Intent(this, MainActivity.class);
                startActivity(intent);
            }

        } else {
            Intent intent = new Intent(this, MainActivity.class);
            startActivity(intent);
        }

        // Finishing keeps this routing screen out of the back stack, so Back from the next screen
        // does not return here.
        finish();
    }
}
