/*
 * Only position, iconRes, labelRes and columns become readable properties.
 */
package com.ss.aris

class WidgetSlot(val position: Int = -1, val iconRes: Int = 0, val labelRes: Int = -1, rows: Int = 0, val columns: Int = 2, isBasic: Boolean = true)
