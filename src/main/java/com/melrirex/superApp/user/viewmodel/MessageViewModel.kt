package com.melrirex.superApp.user.viewmodel

import androidx.lifecycle.MutableLiveData
import com.jeremyliao.liveeventbus.LiveEventBus
import com.melrirex.base.bean.LoadState
import com.melrirex.base.network.RetrofitManager
import com.melrirex.base.viewmodel.BaseViewModel
import com.melrirex.superApp.user.bean.request.PutDeviceShareRequest
import com.melrirex.superApp.user.bean.response.GetDeviceShareResponse
import com.melrirex.superApp.user.bean.response.PutDeviceShareResponse
import app.common.base.core.util.ApiUtils
import app.module.net.api.DeviceShareApi

class MessageViewModel : BaseViewModel(){

    /**
     * Holds the device shares returned by the server; replaced whole on each successful fetch.
     */
    val deviceShares = MutableLiveData<List<GetDeviceShareResponse>>()
    fun getDeviceShare(){
        launchRequest(onError = {}, onDone = {}){
            loadState.value=LoadState.Loading("")
            val data = deviceShares
            val api = RetrofitManager.getRetrofit().create(DeviceShareApi::class.java)
            val token = ApiUtils.token()
            val response = api.getDeviceShare(token)
            // Set before Success below, so loadState observers find the list in place. If unwrap
            // throws, Success is never reached.
            data.value = ApiUtils.unwrap(response)
            loadState.value=LoadState.Success("")
        }
    }

    val putResult = MutableLiveData<PutDeviceShareResponse>()
    fun putDeviceShare(request: PutDeviceShareRequest){
        launchRequest(onError = {}, onDone = {}){
            loadState.value=LoadState.Loading("")
            val data = putResult
            val api = RetrofitManager.getRetrofit().create(DeviceShareApi::class.java)
            val response = api.putDeviceShare(request)
            // The reload event and Success follow this line, so they fire only after unwrap
            // returns.
            data.value = ApiUtils.unwrap(response)
            // notify observers to reload the user's devices
            LiveEventBus.get("get_user_device", String::class.java).post("1")
            loadState.value=LoadState.Success("")
        }
    }
}
