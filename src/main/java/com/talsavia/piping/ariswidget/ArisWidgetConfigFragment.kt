/*
 * Shows the config screen for an Aris widget, built from a Configurable. newInstance puts the
 * configurable's preference name under "configName" and its configuration list under "data" in the
 * arguments. The base fragment reads them back through getPreferenceName and getConfigItems, which
 * wraps each ConfigItem in an ArisConfigItem. Item changes go to the base handling first and then
 * to an optional host callback, and the close button removes the fragment.
 */
package com.talsavia.piping.ariswidget

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import com.talsavia.piping.config.ArisConfigItem
import com.talsavia.piping.config.BaseConfigFragment
import com.ss.aris.open.view.ConfigItem
import com.ss.aris.open.view.Configurable
import java.io.Serializable
import talsavia.indi.piping.R

class ArisWidgetConfigFragment : BaseConfigFragment() {

    private var configChangeCallback: OnConfigChangeCallback? = null

    override fun getConfigItems(): MutableList<ArisConfigItem> {
        // Depends on the arguments set by newInstance; the wrapped list keeps the same order as
        // the stored one.
        val items = arguments.getSerializable("data") as ArrayList<ConfigItem>
        val list = mutableListOf<ArisConfigItem>()
        items.forEach {
            list.add(ArisConfigItem(it))
        }
        return list
    }

    fun setOnConfigChangeCallback(callback: OnConfigChangeCallback?) {
        configChangeCallback = callback
    }

    override fun onItemChanged(item: ArisConfigItem) {
        super.onItemChanged(item)
        // The callback is optional; with none set, only the base handling runs.
        configChangeCallback?.onConfigChanged(item)
    }

    override fun getPreferenceName(): String {
        // A missing key gives an empty preference name.
        return arguments.getString("configName", "")
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    interface OnConfigChangeCallback {
        fun onConfigChanged(item: ConfigItem)
    }

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The close button is made visible here and, when tapped, removes this fragment in its own
        // transaction.
        view!!.findViewById<ImageView>(R.id.btn_close).visibility = View.VISIBLE
        view!!.findViewById<ImageView>(R.id.btn_close).setOnClickListener {
            fragmentManager.beginTransaction().remove(this).commit()
        }
    }

    companion object {
        fun newInstance(configurable: Configurable): ArisWidgetConfigFragment {
            val args = Bundle()
            args.putString("configName", configurable.provideConfigName())
            // The cast needs provideConfigurations to return a Serializable list such as an
            // ArrayList; any other list type throws ClassCastException here.
            args.putSerializable("data", configurable.provideConfigurations() as Serializable)
            val fragment =
                ArisWidgetConfigFragment()
            fragment.arguments = args
            return fragment
        }
    }
}
