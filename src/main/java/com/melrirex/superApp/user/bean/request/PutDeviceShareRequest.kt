package com.melrirex.superApp.user.bean.request

/**
 * @param status 1 接受，2 拒绝
 */
data class PutDeviceShareRequest(val id: Int, val status: Int)
