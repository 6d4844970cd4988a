/*
 * Holds a login or registration reply: a token, a first-login flag and the user.
 */
package com.melrirex.superApp.user.bean.response

import com.melrirex.base.bean.UserBean

data class LoginRegisterResponseBean(
    val token: String,
    val firstLogin: Boolean,
    val user: UserBean
)
