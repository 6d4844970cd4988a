/*
 * Registration body with phone, password and captcha, all non-null strings.
 */
package com.melrirex.superApp.user.bean.request

data class RegisterBean(val phone: String, val psw: String, val captcha: String)
