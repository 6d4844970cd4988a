package com.melrirex.superapp.wifinet.bean.response

/**
 * 设备的类型编码，设备不在线时为空
 */
class GetDeviceResponse(val code: String?)
