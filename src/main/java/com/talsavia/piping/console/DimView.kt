/*
 * A plain View used as a dim layer, with no text of its own.
 */
package com.talsavia.piping.console

import android.content.Context
import android.support.v4.graphics.ColorUtils
import android.view.View
import com.ss.aris.open.wallpaper.ILiveWallpaper

class DimView(context: Context) : View(context, null), ILiveWallpaper.IText {

    override fun setTextColor(color: Int) {
        // Keeps the color's RGB but sets its alpha to 102 of 255, about 40 percent opaque.
        setBackgroundColor(ColorUtils.setAlphaComponent(color, 102))
    }

    override fun setTextSize(size: Float) {

    }

}
