package com.melrirex.superapp.wifinet.bean.response

/**
 * 绑定结果：蓝牙设备带蓝牙名
 */
class BindDeviceResponse(val bluetoothName: String?)
