/*
 * Holds launcher appearance settings that are assigned once in the constructor and are read-only
 * afterwards. Every argument has a default, so callers pass only the settings they change.
 */
package com.ss.aris

class LauncherConfig {

    val wallpaper: String
    val initText: String
    val fontSize: Int
    val textColor: Int
    val gridSize: Int
    val pageCount: Int
    val iconSize: Int
    val typeface: String

    /**
     * The numeric settings default to -1 and are stored exactly as given. This class neither
     * interprets nor range-checks any value.
     */
    constructor(
        wallpaper: String = "-16777216",
        initText: String = "user www-data;\npid /run/nginx.pid;\nworker_rlimit_nofile 65535;\n\n" +
                "events {\n\tmulti_accept on;\n\t" +
                "worker_connections 65535;\n}",
        fontSize: Int = -1, textColor: Int = -1, gridSize: Int = -1,
        pageCount: Int = -1, iconSize: Int = -1, typeface: String = "ubuntu.ttf", items: String = "", extras: String = ""
    ) {
        this.wallpaper = wallpaper
        this.initText = initText
        this.fontSize = fontSize
        this.textColor = textColor
        this.gridSize = gridSize
        this.pageCount = pageCount
        this.iconSize = iconSize
        this.typeface = typeface
    }
}
