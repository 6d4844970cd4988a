/*
 * Holds two integer id lists, deviceIds and userDeviceIds, without data-class equality.
 */
package com.melrirex.superApp.main.bean

import java.util.ArrayList

class DeviceDeleteBean(
    val deviceIds: ArrayList<Int>,
    val userDeviceIds: ArrayList<Int>,
) {
}
