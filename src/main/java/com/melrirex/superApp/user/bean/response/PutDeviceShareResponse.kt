package com.melrirex.superApp.user.bean.response

/**
 * 接受或拒绝分享的结果（不读取字段）
 */
class PutDeviceShareResponse
