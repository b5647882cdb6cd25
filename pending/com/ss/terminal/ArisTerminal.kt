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
import com.ss.arison.configs.ConfigEvent
import com.ss.arison.configs.WidgetChangeEvent
import com.ss.arison.multiple.BaseSingleTerminalLauncher
import com.ss.berris.accounts.LoginActivity
import com.ss.berris.events.VipChangedEvent
import com.ss.berris.impl.VipStore
import com.ss.berris.TerminalHost
import com.ss.berris.saas.LCObject
import com.ss.terminal2.NewWidget
import indi.shinado.piping.account.UserInfo
import indi.shinado.piping.account.UserLoginEvent
import indi.shinado.piping.saas.ISucceedCallback
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class ArisTerminal : BaseSingleTerminalLauncher(), TerminalHost {

    private lateinit var widget: ArisWidget

    private lateinit var TYPEFACE: Typeface

    override fun getBackgroundImageUri(): String {
        return "drawable://2131231193"
    }

    override fun getBackgroundImage(): ImageView {
        return findViewById<View>(R.id.background_image) as ImageView
    }

    override fun getTypeface(): Typeface {
        return TYPEFACE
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

        TYPEFACE = Typeface.createFromAsset(that.assets, "ubuntu.ttf")

        //init wigdet according to what set before
        val displayNewUser282Dialog = globalConfig.getBoolean("new_user_282", false)
        if (displayNewUser282Dialog) {
            configurations.widget = 1
        }
        widget = if (configurations.getWidget() == 0) OriginalWidget() else NewWidget()

        val displayAris = globalConfig.isFirstTimeUsing("displayUpgrateArisOldUserDialog")

        if (displayAris && isFirstLaunch) {
            val dialog = Dialog(that, R.style.MGDialog)
            dialog.setContentView(R.layout.dialog_aris_letter)
            dialog.show()

            dialog.findViewById<View>(R.id.btn_login).setOnClickListener {
                dialog.dismiss()
                LoginActivity.start(that, true, 1)
            }
        } else if (!displayNewUser282Dialog && globalConfig.isFirstTimeUsing("displayUpgrateAris282")) {
            showDesignChooser()
        }
    }

    override fun getConsoleVersion(): Int {
        return 10
    }

    val isFirstLaunch: Boolean
        get() = !that.getSharedPreferences("piping", Activity.MODE_PRIVATE).getBoolean("firstTime", true)

    override fun applyInitialText() {
        super.applyInitialText()
        configurations.initText = "wsp_stp_auth_build.bui\nAccount:******\nPassword:***************\nAccess granted//\nLoading configurations...\nLoading variables...\nLoading system config...\nInitializing Protocol Aris...\nInitialization completed.\nAris Console version \$v"
    }

    private fun showDesignChooser() {
        val dialog = Dialog(that, R.style.MGDialog)
        dialog.setContentView(R.layout.dialog_update_282)
        dialog.show()

        val rbOriginal = dialog.findViewById<RadioButton>(R.id.rb_original)
        val rbNewDesign = dialog.findViewById<RadioButton>(R.id.rb_new_design)
        dialog.findViewById<View>(R.id.img_new_design).setOnClickListener { rbNewDesign.isChecked = true }
        dialog.findViewById<View>(R.id.img_original).setOnClickListener {
            rbOriginal.isChecked = true
        }

        rbOriginal.setOnCheckedChangeListener { _, b ->
            if (b) {
                rbNewDesign.isChecked = false
            }
        }

        rbNewDesign.setOnCheckedChangeListener { _, b -> if (b) rbOriginal.isChecked = false }

        val goBtn = dialog.findViewById<View>(R.id.btn_go)
        goBtn.setOnClickListener {
            if (rbNewDesign.isChecked) {
                widget.onDestroy()
                configurations.widget = 1
                widget = NewWidget()
                attachWidget(widget)
                configurations.setKeyboardBackground(0)
                configurations.setInputMethod(0)
                configurations.setKeyboardStyle(5)
                configurations.setDisplaySymbols(true)

                EventBus.getDefault().post(ConfigEvent(0))
            }
            dialog.dismiss()
        }
    }

    @Subscribe
    fun onWidgetChangeEvent(event: WidgetChangeEvent) {
        widget.onDestroy()
        widget = if (event.type == 0) OriginalWidget() else NewWidget()
        attachWidget(widget)
    }

    @Subscribe
    fun onUserLogedIn(event: UserLoginEvent) {
        if (event.user == null || event.flag != 1) {
            return
        }

        val user = event.user
        updateVipStatus(user, 0)
    }

    private fun isAtLeastLevel(level: Int): Boolean {
        return level >= 5
    }

    private fun updateVipStatus(user: UserInfo, level: Int) {
        val lc = LCObject()
        lc.name = "Users"
        lc.objectId = user.id
        lc.put("isVIP", true)
        lc.save(object : ISucceedCallback {
            override fun onSucceed(`object`: String) {
                showStatus("update purchase succeed")

                VipStore(that).setVip(true)
                EventBus.getDefault().post(VipChangedEvent(true))
            }

            override fun onFail(msg: String) {
                showStatus("update purchase failed")
                // retry right away until the attempt limit is reached
                if (!isAtLeastLevel(level)) {
                    updateVipStatus(user, level + 1)
                    Toast.makeText(that, that.getString(R.string.retry_on_failure_to_write_purchase_info, level), Toast.LENGTH_LONG).show()
                }
            }
        })
    }
}
