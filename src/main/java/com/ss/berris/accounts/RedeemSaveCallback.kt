/*
 * Handles the result of saving the isVIP flag for PremiumRedeemer.markUserVip. Success finishes
 * redemption through onCodeRedeemed; failure shows the update-failed dialog.
 */
package com.ss.berris.accounts

import com.ss.aris.R
import indi.shinado.piping.saas.ISucceedCallback

class RedeemSaveCallback(private val owner: PremiumRedeemer) : ISucceedCallback {

    override fun onFail(msg: String?) {
        owner.showCodeNotFoundDialog(R.string.redeem_user_update_failed, RedeemUpdateFailedCallback(owner))
    }

    override fun onSucceed(objectId: String?) {
        owner.onCodeRedeemed()
    }
}
