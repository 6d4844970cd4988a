package com.melrirex.superApp.user.bean.request

/**
 * 登录：loginType 为 mobile 时带密码，mobileCaptcha 时带验证码
 */
data class LoginBean(
    val phone: String,
    val password: String?,
    val captcha: String?,
    val loginType: String
)
