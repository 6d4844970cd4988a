/*
 * Value holder pairing a device id with an androidUuid string.
 */
package com.melrirex.bleconnect.bean

data class EditUuidBean(
    val id: Int,//设备id
    val androidUuid: String,
)
