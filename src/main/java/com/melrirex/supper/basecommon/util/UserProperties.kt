/*
 * Each read calls its getter again, so nothing is cached here.
 */
package com.melrirex.supper.basecommon.util

/**
 * ProjectSpUtils 里存取函数的属性写法
 */
val userToken: String
    get() = getUserToken()

val userId: String
    get() = getUserId()

val agreePrivacyPolicy: Boolean
    get() = getAgreePrivacyPolicy()
