/*
 * Pairs an activated device's id with its custom display name.
 */
package com.melrirex.superApp.main.bean

data class EditDeviceBean(
    val id: Int,//已激活设备的id
    val name: String,//自定义设备名称
)
