/*
 * All four fields start as null and are assigned one at a time.
 */
package com.melrirex.superapp.wifinet.bean

/**
 * 绑定设备：序列号、名字，蓝牙设备另有蓝牙名和 mac
 */
class BindDeviceBean {
    var sn: String? = null
    var name: String? = null
    var bluetoothName: String? = null
    var androidUuid: String? = null
}
