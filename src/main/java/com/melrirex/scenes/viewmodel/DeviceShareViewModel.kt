/*
 * Backs the device sharing screens. It shares a device with a phone number, loads the user's
 * shared devices and switches one recipient's access. Each call goes through DeviceShareApiService
 * inside the base class's launch.
 */
package com.melrirex.scenes.viewmodel

import androidx.lifecycle.MutableLiveData
import com.melrirex.base.bean.LoadState
import com.melrirex.base.dataConvert
import com.melrirex.base.launch
import com.melrirex.base.livedata.SingleLiveEvent
import com.melrirex.base.network.RetrofitManager
import com.melrirex.base.viewmodel.BaseViewModel
import com.melrirex.scenes.apiservice.DeviceShareApiService
import com.melrirex.scenes.bean.DeviceShareRequest
import com.melrirex.scenes.bean.GetDeviceShareManagerResponse

class DeviceShareViewModel : BaseViewModel() {
    private val service = RetrofitManager.INSTANCE.createService(DeviceShareApiService::class.java)

    /**
     * Receives the share call's result, which may be null.
     */
    val mDeviceShareResponse = SingleLiveEvent<Any?>()
    val mGetDeviceShareResponseList = MutableLiveData<List<GetDeviceShareManagerResponse>?>()
    val putState = SingleLiveEvent<Int>()

    fun shareDevice(sn: String, phone: String) {
        launch {
            val request = DeviceShareRequest().apply {
                // The phone number goes in the userName field of the request.
                this.sn = sn
                userName = phone
            }
            mDeviceShareResponse.value = service.shareDevice(request).dataConvert()
        }
    }

    /**
     * A failure posts null, so the screen still ends its refresh.
     */
    fun deviceShareShared() {
        // This launch overload takes an error handler as its second block.
        launch({
            mGetDeviceShareResponseList.value = service.deviceShareShared().dataConvert()
        }, {
            loadState.value = LoadState.Fail(it.message ?: it.toString())
            mGetDeviceShareResponseList.value = null
        })
    }

    fun putDeviceShareShared(userDeviceId: Int, state: Int, position: Int) {
        launch {
            service.putDeviceShareShared(userDeviceId, state).dataConvert()
            // The list position, not the new state, is posted, so the screen can find the row to
            // change. It is posted only after the request returns.
            putState.value = position
        }
    }
}
