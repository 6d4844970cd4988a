/*
 * Holds one device record as a plain value object. Only name, androidUuid, connStatus, checked,
 * enable, netTips and netImg can change after construction.
 */
package com.melrirex.superApp.main.bean

import java.io.Serializable

/**
 * The generated equals and hashCode use every property, vars included, so changing a var breaks
 * lookups while the instance sits in a hash set or map key.
 */
data class UserDeviceBean(
    val id: Int,
    val deviceId: Int,
    val imageSrc: String,
    var name: String?,
    val bluetoothName: String?,
    val typeCode: String,
    val typeName: String,
    val sn: String,
    val readUuid: String?,
    val writerUuid: String?,
    val peripheralUuid: String?,
    var androidUuid: String?,
    val iosUuid: String?,
    val status: String?,
    val label: String?,
    val quoteUserDeviceId: String?,
    var connStatus: Int,
    val netMethod: String,
    val wifiRules: String?,
    val controlType: String,
    val h5Path: String?,
    val categoryId: Int,
    val categoryName: String,
    val categoryCode: String,
    val createTime: Long,
    var checked: Boolean,
    var enable: Int,
    var netTips: String ,
    var netImg: String

):Serializable
