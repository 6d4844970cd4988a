package com.melrirex.superApp.main.bean

/**
 * 设备型号：配网方式、型号编码、名称、控制页、图片、配网提示
 */
data class DeviceListDetailBean(
    val netMethod: String,
    val typeCode: String,
    val typeName: String?,
    val h5Path: String?,
    val imageSrc: String,
    val wifiRules: String?,
    val netTips: String?,
    val netImg: String?,
)
