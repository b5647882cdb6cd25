/*
 * Supplies fixed look values for a terminal launcher: white text at size 10, white keyboard text
 * on gray keys, zero for keyboard background and style, and a color per item type.
 */
package com.ss.arison

import android.graphics.Color

import com.ss.aris.open.console.functionality.ITextureAris
import com.ss.berris.IDefaultKeyboard
import com.ss.berris.IDefaultText

/**
 * Provide default keyboard style, text color:size.
 */
abstract class DefaultConfigTerminalLauncher : BaseLoadingTerminalLauncher(), IDefaultText, ITextureAris, IDefaultKeyboard {

    override fun getDefaultTextColor(): Int {
        return Color.WHITE
    }

    override fun getDefaultTextSize(): Int {
        return 10
    }

    override fun getDefaultKeyboardButtonColor(): Int {
        // A six-digit string parses with full alpha, so this is an opaque mid gray.
        return Color.parseColor("#555555")
    }

    override fun getDefaultKeyboardBackground(): Int {
        return 0
    }

    override fun getDefaultKeyboardTextColor(): Int {
        return Color.WHITE
    }

    override fun getDefaultKeyboardStyle(): Int {
        return 0
    }

    override fun getDefaultTextColor(type: ITextureAris.ColorType): Int {
        // THEME is read from app resources at call time, so it needs resources available; types
        // not listed fall back to white.
        return when (type) {
            ITextureAris.ColorType.PIPE -> Color.RED
            ITextureAris.ColorType.APP -> Color.GREEN
            ITextureAris.ColorType.CONTACT -> Color.YELLOW
            ITextureAris.ColorType.THEME -> resources.getColor(R.color.window_base_color)
            else -> Color.WHITE
        }
    }
}
