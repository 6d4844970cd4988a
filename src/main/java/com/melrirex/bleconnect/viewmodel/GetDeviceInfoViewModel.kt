/*
 * Fetches device details for one serial number through WifiApiService and posts the converted
 * response to deviceResponse for the screen to observe.
 */
package com.melrirex.bleconnect.viewmodel

import android.util.Log
import com.melrirex.base.dataConvert
import com.melrirex.base.launch
import com.melrirex.base.livedata.SingleLiveEvent
import com.melrirex.base.network.RetrofitManager
import com.melrirex.base.viewmodel.BaseViewModel
import com.melrirex.superapp.wifinet.WifiApiService
import com.melrirex.superapp.wifinet.bean.response.GetDeviceResponse

/**
 * 获取设备信息
 */
class GetDeviceInfoViewModel : BaseViewModel() {
    val deviceResponse = SingleLiveEvent<GetDeviceResponse>()
    fun getDeviceInfo(sn: String) {
        Log.e("tag","-------------getDeviceInfo-------------"+sn+"------")
        launch({
            // sn is a non-null String, so this let block always runs and adds no null check.
            sn.let {
                // The service is created again on every call instead of being kept as a field.
                val wifiApiService = RetrofitManager.INSTANCE.createService(WifiApiService::class.java)
                deviceResponse.value =
                    dataConvert(wifiApiService.getDeviceInfo(sn = sn))
            }
        })
    }
}
