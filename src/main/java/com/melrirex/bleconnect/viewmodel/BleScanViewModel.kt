/*
 * Looks up the device tied to the serial number kept in local storage and posts the converted
 * server answer to checkDeviceResponse. It also hands a device UUID change to modifyDeviceRequest.
 * Both calls run inside the base view model's launch helper.
 */
package com.melrirex.bleconnect.viewmodel

import android.text.TextUtils
import com.melrirex.base.dataConvert
import com.melrirex.base.launch
import com.melrirex.base.livedata.SingleLiveEvent
import com.melrirex.base.network.RetrofitManager
import com.melrirex.base.utils.SpUtil
import com.melrirex.base.viewmodel.BaseViewModel
import com.melrirex.bleconnect.BleApiService
import com.melrirex.supper.basecommon.bean.CheckDeviceResponse

class BleScanViewModel : BaseViewModel() {
    val bleApiService: BleApiService = RetrofitManager.INSTANCE.createService(BleApiService::class.java)

    var checkDeviceResponse: SingleLiveEvent<CheckDeviceResponse> =
        SingleLiveEvent<CheckDeviceResponse>()
    val deviceUUID = SingleLiveEvent<String>()


    /**
     * 用本地保存的SN码检查设备
     */
    fun findDevice() {
        launch({
            val sn = SpUtil.get("sn", "")
            // With no stored serial (empty default), no request is sent and checkDeviceResponse is
            // never set, so its observers receive nothing.
            if (!TextUtils.isEmpty(sn)) {
                checkDeviceResponse.value = dataConvert(bleApiService.checkDevice(sn))
            }
        })
    }

    /**
     * 修改设备UUID
     */
    fun modifyDevice(deviceId: Int, androidUUID: String, id: Int) {
        launch({
            // The qualified this names the view model itself, since an unqualified this inside the
            // launch block could bind to the block's receiver.
            modifyDeviceRequest(deviceId, androidUUID, this@BleScanViewModel, id)
        })
    }

}
