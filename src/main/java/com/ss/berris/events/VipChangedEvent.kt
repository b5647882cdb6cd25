/*
 * An event carrying whether the user is now a VIP.
 */
package com.ss.berris.events

class VipChangedEvent(val isVip: Boolean)
