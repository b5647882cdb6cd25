package com.ss.arison

/**
 * Asks the launcher to show its display again; reset() when there is no display to show.
 */
open class RestartDisplayEvent {
    /**
     * Empty unless a subclass overrides it.
     */
    open fun display() {}
    open fun reset() {}
}

/**
 * Asks the launcher to clear and type the text as its start text.
 */
class RestartTypingEvent(val text: String)
