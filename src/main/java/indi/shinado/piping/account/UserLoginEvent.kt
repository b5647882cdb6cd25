package indi.shinado.piping.account

/**
 * A user signed in; flag tells which screen asked for it.
 */
class UserLoginEvent(val user: UserInfo?, val flag: Int)
