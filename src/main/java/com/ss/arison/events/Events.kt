/*
 * Three event classes: auto input switched, text to type, user name changed.
 */
package com.ss.arison.events

class AutoInputEnabledEvent(val isEnabled: Boolean)

class AutoInputEvent(val text: String)

class UserNameChangedEvent
