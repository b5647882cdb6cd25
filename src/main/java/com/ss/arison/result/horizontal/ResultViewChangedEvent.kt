/*
 * An event carrying the result view's new display mode as an int.
 */
package com.ss.arison.result.horizontal

class ResultViewChangedEvent(val displayMode: Int)
