package indi.shinado.piping.account

import android.content.Context

/**
 * Stand-in for the hosted sign-in service's user store: nobody can sign in here, so there is
 * never a user.
 */
class UserManager(context: Context) {
    val user: UserInfo? = null
}
