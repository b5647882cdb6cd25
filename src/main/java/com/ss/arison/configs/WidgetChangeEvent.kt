package com.ss.arison.configs

/**
 * Chooses the home widget: 0 the original one, any other the new design.
 */
class WidgetChangeEvent(val type: Int)
