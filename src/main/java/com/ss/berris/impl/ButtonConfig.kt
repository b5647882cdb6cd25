package com.ss.berris.impl

/**
 * The icon of a result's button, and whether it is tinted.
 */
class ButtonConfig(val drawable: Int, val tinted: Boolean)
