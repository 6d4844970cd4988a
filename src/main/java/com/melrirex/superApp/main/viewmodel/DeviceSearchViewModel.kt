/*
 * Searches devices by name through MainApiService and publishes the converted results on
 * deviceList. Each queryDevice call builds its own service and request inside launch.
 */
package com.melrirex.superApp.main.viewmodel

import com.melrirex.base.dataConvert
import com.melrirex.base.launch
import com.melrirex.base.livedata.SingleLiveEvent
import com.melrirex.base.network.RetrofitManager
import com.melrirex.base.viewmodel.BaseViewModel
import com.melrirex.superApp.main.MainApiService
import com.melrirex.superApp.main.bean.DeviceListDetailBean

class DeviceSearchViewModel : BaseViewModel() {

    val deviceList = SingleLiveEvent<List<DeviceListDetailBean>>()

    fun queryDevice(name: String) {
        launch {
            val service = RetrofitManager.INSTANCE.createService(MainApiService::class.java)
            // The second argument is a fixed string, so only name differs between searches. The
            // result passes through dataConvert before setValue.
            service.queryDevice(name, "xiaoaoshiguang").let { result ->
                deviceList.setValue(dataConvert(result))
            }
        }
    }
}
