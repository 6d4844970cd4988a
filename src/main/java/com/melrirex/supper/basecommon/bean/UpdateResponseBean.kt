package com.melrirex.supper.basecommon.bean

/**
 * isupgrade and isforce arrive as Int codes, not Boolean values.
 */
data class UpdateResponseBean(
    //更新类型
    val isupgrade: Int,
    //最新版本
    val appversion: String,
    //是否强制更新
    val isforce: Int,
    //下载地址
    val url: String,
    //版本内容
    val notice:String,
    val md5:String
)
