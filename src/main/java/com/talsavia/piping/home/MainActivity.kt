/*
 * Entry activity that checks which app answers the home intent. If this app is already the default
 * home, it sends the home intent and finishes. Otherwise it asks whether to open the system home
 * settings or to start ArisLauncher directly, and it finishes once that dialog is dismissed.
 */
package com.talsavia.piping.home

import android.content.ActivityNotFoundException
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.support.v7.app.AlertDialog
import android.util.Log
import android.widget.Toast
import com.ss.aris.R
import com.ss.common.base.BaseActivity

class MainActivity : BaseActivity() {

    /**
     * Resolves the default handler for ACTION_MAIN with CATEGORY_HOME. Any launcher other than the
     * system chooser or this app leaves the result at -1.
     */
    private fun getHomeState(): Int {
        val packageManager = this.packageManager

        val selector = Intent(Intent.ACTION_MAIN)
        selector.addCategory(Intent.CATEGORY_HOME)

        val resolveActivity = packageManager.resolveActivity(selector, PackageManager.MATCH_DEFAULT_ONLY)

        var state = -1

        if ("android" == resolveActivity.activityInfo.packageName) {
            // no default launcher is set, the system chooser resolves
            state = 0
        } else if (packageName == resolveActivity.activityInfo.packageName) {
            // this app is selected as default
            state = 1
        }

        return state

    }

    private fun openHomeSettings() {
        // ACTION_HOME_SETTINGS is used from Lollipop on; older releases open display settings
        // instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            val intent = Intent(Settings.ACTION_HOME_SETTINGS)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            startActivity(intent)
        } else {
            val intent = Intent(Settings.ACTION_DISPLAY_SETTINGS)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            startActivity(intent)
        }

        Toast.makeText(this, R.string.guide_select_home, Toast.LENGTH_LONG).show()
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val homeState = getHomeState()
        Log.d("MainActivity", "home: $homeState")
        // Only state 1 passes this check; both 0 and -1 fall through to the choice dialog.
        if (homeState >= 1) {
            val homeIntent = Intent(Intent.ACTION_MAIN)
            homeIntent.addCategory(Intent.CATEGORY_HOME)
            startActivity(homeIntent)
            finish()
        } else {
            AlertDialog.Builder(this)
                .setTitle(R.string.select_launch_method)
                .setMessage(R.string.launch_method_explained)
                .setPositiveButton(R.string.go_to_setting
                ) { _, _ ->
                    try {
                        openHomeSettings()
                    } catch (e: ActivityNotFoundException) {
                        startActivity(Intent(this, ArisLauncher::class.java))
                    }
                }
                .setNegativeButton(R.string.direct_launch
                ) { _, _ -> startActivity(Intent(this, ArisLauncher::class.java)) }
                .setOnDismissListener {
                    // Every dismissal, by either button or by back, finishes this activity; any
                    // activity a button started stays open.
                    finish()
                }
                .show()
        }
    }


}
