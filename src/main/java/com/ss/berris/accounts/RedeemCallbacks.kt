package com.ss.berris.accounts

/**
 * What follows the dialog of a failed step of redeeming: the flow ends there.
 */
class RedeemUserNotFoundCallback(private val owner: PremiumRedeemer) : () -> Unit {
    /**
     * Ending the flow unregisters the redeemer from the event bus, so later events never reach it.
     */
    override fun invoke() = owner.unregisterEventBus()
}

class RedeemUserErrorCallback(private val owner: PremiumRedeemer) : () -> Unit {
    override fun invoke() = owner.unregisterEventBus()
}

class RedeemUpdateFailedCallback(private val owner: PremiumRedeemer) : () -> Unit {
    override fun invoke() = owner.unregisterEventBus()
}
