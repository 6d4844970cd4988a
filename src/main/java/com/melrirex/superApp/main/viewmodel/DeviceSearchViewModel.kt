package com.melrirex.superApp.main.viewmodel

import androidx.lifecycle.viewModelScope
import com.melrirex.base.network.RetrofitManager
import com.melrirex.base.viewmodel.BaseViewModel
import com.melrirex.superApp.main.bean.DeviceListDetailBean
import common.core.base.livedata.StateLiveData
import common.core.data.api.ApiService
import kotlinx.coroutines.launch

class DeviceSearchViewModel : BaseViewModel() {

    val deviceList = StateLiveData<List<DeviceListDetailBean>>()

    fun queryDevice(name: String) {
        // Each call launches its own request, and earlier searches keep running until this
        // ViewModel is cleared.
        viewModelScope.launch {
            val service = RetrofitManager.instance.create(ApiService::class.java)
            // The second argument is the same fixed value on every search; only the name changes
            // between calls.
            service.searchDevice(name, "xiaoaoshiguang").let { result ->
                deviceList.setValue(result.data)
            }
        }
    }
}
