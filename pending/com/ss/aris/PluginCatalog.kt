/*
 * Lists the plugin entries offered for selection and resolves a plugin id to an entry and its
 * icon. The plugins getter and findPlugin use different sources: findPlugin searches
 * PluginRepository.allPlugins() and never reads plugins. Id 32 is handled before either source by
 * building a new entry.
 */
package com.ss.aris

import com.ss.arison.plugins.PluginEntry
import com.ss.arison.plugins.PluginRepository

object PluginCatalog {

    /**
     * Builds a new list of 40 entries on each read, covering ids 1 to 41 except 32. Every entry
     * passes false as its third argument.
     */
    val plugins: List<PluginEntry>
        get() = listOf(
            PluginEntry(20, R.drawable.plugin_linear0, false),
            PluginEntry(21, R.drawable.plugin_linear1, false),
            PluginEntry(25, R.drawable.plugin_ironman, false),
            PluginEntry(10, R.drawable.plugin_radar, false),
            PluginEntry(5, R.drawable.plugin_matrix, false),
            PluginEntry(9, R.drawable.plugin_hacker, false),
            PluginEntry(11, R.drawable.plugin_beth, false),
            PluginEntry(12, R.drawable.plugin_cyber, false),
            PluginEntry(22, R.drawable.plugin_h2ck, false),
            PluginEntry(13, R.drawable.plugin_seth, false),
            PluginEntry(14, R.drawable.plugin_blue, false),
            PluginEntry(38, R.drawable.plugin_p38, false),
            PluginEntry(39, R.drawable.plugin_p39, false),
            PluginEntry(7, R.drawable.plugin_code, false),
            PluginEntry(8, R.drawable.plugin_terminal, false),
            PluginEntry(15, R.drawable.plugin_h2d, false),
            PluginEntry(16, R.drawable.plugin_h2d0, false),
            PluginEntry(6, R.drawable.plugin_memory, false),
            PluginEntry(17, R.drawable.plugin_h2d1, false),
            PluginEntry(18, R.drawable.plugin_h3d, false),
            PluginEntry(19, R.drawable.plugin_hud, false),
            PluginEntry(23, R.drawable.plugin_tech, false),
            PluginEntry(3, R.drawable.plugin_folder, false),
            PluginEntry(4, R.drawable.plugin_map, false),
            PluginEntry(26, R.drawable.plugin_agent, false),
            PluginEntry(1, R.drawable.plugin_my_location, false),
            PluginEntry(2, R.drawable.plugin_globe, false),
            PluginEntry(24, R.drawable.plugin_irm2, false),
            PluginEntry(27, R.drawable.plugin_bat, false),
            PluginEntry(28, R.drawable.plugin_bat_plane, false),
            PluginEntry(29, R.drawable.plugin_bat_suit, false),
            PluginEntry(30, R.drawable.plugin_wakanda, false),
            PluginEntry(31, R.drawable.plugin_bp, false),
            PluginEntry(33, R.drawable.plugin_scan_body, false),
            PluginEntry(34, R.drawable.plugin_encrypt, false),
            PluginEntry(35, R.drawable.plugin_edex, false),
            PluginEntry(36, R.drawable.plugin_world_map, false),
            PluginEntry(37, R.drawable.plugin_camo, false),
            PluginEntry(40, R.drawable.plugin_p40, false),
            PluginEntry(41, R.drawable.plugin_p41, false))

    /**
     * Delegates to findPlugin, so an unknown id gives the first repository entry's icon, and id 32
     * gives plugin_bp, the same drawable catalog id 31 uses.
     */
    fun getPluginIconRes(id: Int): Int = findPlugin(id).iconRes

    /**
     * Id 32 returns a new entry built with true as the third argument, unlike every catalog entry.
     * Other ids return the first matching repository entry. With no match the first repository
     * entry is the fallback, so id 99 resolves to all[0]; an empty repository result makes that
     * index throw.
     */
    fun findPlugin(id: Int): PluginEntry {
        if (id == 32) {
            return PluginEntry(32, R.drawable.plugin_bp, true)
        }
        val all = PluginRepository.allPlugins()
        for (entry in all) {
            if (entry.id == id) {
                return entry
            }
        }
        return all[0]
    }
}
