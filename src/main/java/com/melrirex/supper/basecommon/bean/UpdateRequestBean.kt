package com.melrirex.supper.basecommon.bean

/**
 * Only the phone id, app version, system version and language code must be supplied.
 */
data class UpdateRequestBean(
    val phoneid: String,
    //版本号
    val appversion: String,
    //系统版本
    val sysversion: String,
    //系统语言
    val languagecode: String,
    //网卡 暂时为空
    val mac: String = "",
    //手机系统 2 android
    val systype: Int = 2,
)
