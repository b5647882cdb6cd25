/*
 * Holds a user's id, nickname and email; UserLoginEvent carries one, possibly null.
 */
package indi.shinado.piping.account

class UserInfo(val id: String, val nickName: String, val email: String)
