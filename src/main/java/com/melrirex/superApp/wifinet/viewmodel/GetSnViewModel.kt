/*
 * Asks the wifi API for a device SN by MAC and publishes the converted reply once through snBean;
 * a null MAC is only logged.
 */
package com.melrirex.superapp.wifinet.viewmodel

import android.util.Log
import com.melrirex.base.dataConvert
import com.melrirex.base.launch
import com.melrirex.base.livedata.SingleLiveEvent
import com.melrirex.base.network.RetrofitManager
import com.melrirex.base.viewmodel.BaseViewModel
import com.melrirex.superapp.wifinet.WifiApiService
import com.melrirex.superapp.wifinet.bean.SnResponseBean

class GetSnViewModel : BaseViewModel() {
    val snBean = SingleLiveEvent<SnResponseBean>()

    fun getSn(mac: String?) {
        Log.e("tag", "-------------getSn-------------${mac}------")
        launch {
            // The null check runs inside the coroutine, so a null MAC still starts a launch that
            // does nothing.
            if (mac != null) {
                // The service is built on each call instead of being held in a field.
                val wifiApi = RetrofitManager.INSTANCE.createService(WifiApiService::class.java)
                snBean.value = wifiApi.getDeviceSn(mac, 1).dataConvert()
            }
        }
    }
}
