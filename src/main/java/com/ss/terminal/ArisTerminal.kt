/*
 * Runs a single-terminal launcher screen: it sets the layout, loads the console font, picks the
 * home widget and may show one of two one-time startup dialogs. It also listens on EventBus,
 * swapping the widget on WidgetChangeEvent and, after a matching login, marking the user as VIP
 * remotely before recording it locally. The widget field is shared state. Each replacement after
 * startup destroys the old widget before attaching the new one. setContentView must run before
 * getTypeface or getCurrentWidget, because both read lateinit fields it assigns.
 */
package com.ss.terminal

import android.app.Activity
import android.app.Dialog
import android.graphics.Typeface
import android.view.View
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.Toast
import com.ss.aris.R
import com.ss.aris.open.widget.ArisWidget
import com.ss.arison.configs.WidgetChangeEvent
import com.ss.arison.multiple.BaseSingleTerminalLauncher
import com.ss.berris.accounts.LoginActivity
import com.ss.berris.events.VipChangedEvent
import com.ss.berris.impl.VipStore
import com.ss.berris.TerminalHost
import com.talsavia.piping.ariswidget.BasicWidget
import indi.shinado.piping.account.UserInfo
import indi.shinado.piping.account.UserLoginEvent
import indi.shinado.piping.saas.ISucceedCallback
import indi.shinado.piping.saas.SaasFactory
import indi.talsavia.piping.config.ConfigChangeEvent
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class ArisTerminal : BaseSingleTerminalLauncher(), TerminalHost {

    /**
     * Assigned first in setContentView and replaced by the design chooser and widget-change
     * events, so reading it earlier throws UninitializedPropertyAccessException.
     */
    private lateinit var widget: ArisWidget

    private lateinit var consoleTypeface: Typeface

    override fun getBackgroundImageUri(): String {
        return "drawable://2131231193"
    }

    override fun getBackgroundImage(): ImageView {
        return findViewById(R.id.background_image)
    }

    override fun getTypeface(): Typeface {
        return consoleTypeface
    }

    override fun getInitialMode(): Int {
        return 1
    }

    override fun isPreloadDisabled(): Boolean {
        return false
    }

    override fun getCurrentWidget(): ArisWidget? {
        return widget
    }

    override fun setContentView() {
        setContentView(R.layout.home_terminal)

        consoleTypeface = Typeface.createFromAsset(assets, "ubuntu.ttf")

        //init wigdet according to what set before
        val displayNewUser282Dialog = config.getBooleanPref("new_user_282", false)
        if (displayNewUser282Dialog) {
            config.setWidgetId(1)
        }
        // the original and the new-design widget both stand as BasicWidget, this version's home
        // widget (its other one, DisplayConfigWidget, needs a console that is IText)
        widget = if (config.getWidgetId() == 0) BasicWidget() else BasicWidget()

        val displayAris = config.isFirstTimeWith("displayUpgrateArisOldUserDialog")

        // The letter dialog needs both conditions, and it takes priority over the design chooser.
        if (displayAris && isFirstLaunch) {
            val dialog = Dialog(this, R.style.MGDialog)
            dialog.setContentView(R.layout.dialog_aris_letter)
            dialog.show()

            dialog.findViewById<View>(R.id.btn_login).setOnClickListener {
                dialog.dismiss()
                LoginActivity.start(this, true, 1)
            }
        } else if (!displayNewUser282Dialog && config.isFirstTimeWith("displayUpgrateAris282")) {
            showDesignChooser()
        }
    }

    override fun getConsoleVersion(): Int {
        return 10
    }

    /**
     * Is true only when the "piping" prefs hold firstTime as false; a missing key defaults to
     * true, which makes this false.
     */
    val isFirstLaunch: Boolean
        get() = !getSharedPreferences("piping", Activity.MODE_PRIVATE).getBoolean("firstTime", true)

    override fun applyInitialText() {
        super.applyInitialText()
        // The backslash keeps "$v" as literal text instead of Kotlin string interpolation.
        config.setInitText("wsp_stp_auth_build.bui\nAccount:******\nPassword:***************\nAccess granted//\nLoading configurations...\nLoading variables...\nLoading system config...\nInitializing Protocol Aris...\nInitialization completed.\nAris Console version \$v")
    }

    private fun showDesignChooser() {
        val dialog = Dialog(this, R.style.MGDialog)
        dialog.setContentView(R.layout.dialog_update_282)
        dialog.show()

        val rbOriginal = dialog.findViewById<RadioButton>(R.id.rb_original)
        val rbNewDesign = dialog.findViewById<RadioButton>(R.id.rb_new_design)
        dialog.findViewById<View>(R.id.img_new_design).setOnClickListener { rbNewDesign.isChecked = true }
        dialog.findViewById<View>(R.id.img_original).setOnClickListener {
            rbOriginal.isChecked = true
        }

        // Together with the listener below, checking one button unchecks the other, so at most one
        // stays checked; tapping either image checks its button.
        rbOriginal.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                rbNewDesign.isChecked = false
            }
        }

        rbNewDesign.setOnCheckedChangeListener { _, isChecked -> if (isChecked) rbOriginal.isChecked = false }

        val goBtn = dialog.findViewById<View>(R.id.btn_go)
        // Choosing the original design only dismisses. The new design destroys the current widget,
        // stores widget id 1 and keyboard prefs, then posts ConfigChangeEvent so that subscribers
        // reload the configuration.
        goBtn.setOnClickListener {
            if (rbNewDesign.isChecked) {
                widget.onDestroy()
                config.setWidgetId(1)
                widget = BasicWidget()
                attachWidget(widget)
                config.setIntPref("keyboardBackground", 0)
                config.setInputMethod(0)
                config.setIntPref("keyboardStyle", 5)
                config.setBooleanPref("displaySymbols", true)

                EventBus.getDefault().post(ConfigChangeEvent())
            }
            dialog.dismiss()
        }
    }

    @Subscribe
    fun onWidgetChangeEvent(event: WidgetChangeEvent) {
        widget.onDestroy()
        widget = if (event.type == 0) BasicWidget() else BasicWidget()
        attachWidget(widget)
    }

    @Subscribe
    fun onUserLogedIn(event: UserLoginEvent) {
        // Only events with a non-null user and flag 1 go on, which also lets user be smart-cast
        // below.
        if (event.user == null || event.flag != 1) {
            return
        }

        val user = event.user
        updateVipStatus(user, 0)
    }

    private fun isAtLeastLevel(level: Int): Boolean {
        return level >= 5
    }

    /**
     * The level counts attempts, starting at 0 from onUserLogedIn.
     */
    private fun updateVipStatus(user: UserInfo, level: Int) {
        val lc = SaasFactory.createObject(this, "Users")
        lc.setObjectId(user.id)
        lc.put("isVIP", true)
        lc.save(object : ISucceedCallback {
            // VipStore and the VipChangedEvent are updated only after the remote save succeeds.
            override fun onSucceed(`object`: String) {
                showStatus("update purchase succeed")

                VipStore(this@ArisTerminal).setVip(true)
                EventBus.getDefault().post(VipChangedEvent(true))
            }

            // Trace: a failure at levels 0 to 4 starts the next attempt, while a failure at level
            // 5 stops, so there are at most six saves. The toast shows the level of the attempt
            // that failed.
            override fun onFail(msg: String) {
                showStatus("update purchase failed")
                // retry right away until the attempt limit is reached
                if (!isAtLeastLevel(level)) {
                    updateVipStatus(user, level + 1)
                    Toast.makeText(this@ArisTerminal, getString(R.string.retry_on_failure_to_write_purchase_info, level), Toast.LENGTH_LONG).show()
                }
            }
        })
    }
}
