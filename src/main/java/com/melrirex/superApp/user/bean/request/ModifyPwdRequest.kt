/*
 * Both passwords default to empty and are overwritten before each change request.
 */
package com.melrirex.superApp.user.bean.request

data class ModifyPwdRequest(var oldPassword: String = "", var newPassword: String = "")
