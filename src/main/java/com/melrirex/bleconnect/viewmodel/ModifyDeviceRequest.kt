/*
 * A top-level suspend function that sends a new Bluetooth identifier for a user device and then
 * sets it on the view model's deviceUUID.
 */
package com.melrirex.bleconnect.viewmodel

import com.melrirex.base.dataConvert
import com.melrirex.bleconnect.bean.EditUuidBean

/**
 * 把设备的 androidUuid 改成新连上的 mac，成功后通过 deviceUUID 发出
 */
suspend fun modifyDeviceRequest(deviceId: Int, androidUUID: String, viewModel: BleScanViewModel, id: Int) {
    viewModel.bleApiService.modifyDeviceUuid(deviceId, EditUuidBean(id, androidUUID)).dataConvert()
    viewModel.deviceUUID.value = androidUUID
}
