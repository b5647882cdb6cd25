/*
 * An event carrying whether the user is now premium.
 */
package com.ss.berris.events

class PremiumEvent(val isPremium: Boolean)
