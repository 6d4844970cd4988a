package com.melrirex.superApp.user.viewmodel

import androidx.lifecycle.MutableLiveData
import com.jeremyliao.liveeventbus.LiveEventBus
import com.melrirex.base.bean.LoadState
import com.melrirex.base.dataConvert
import com.melrirex.base.launch
import com.melrirex.base.network.RetrofitManager
import com.melrirex.base.viewmodel.BaseViewModel
import com.melrirex.superApp.api.UserApiService
import com.melrirex.superApp.user.bean.request.PutDeviceShareRequest
import com.melrirex.superApp.user.bean.response.GetDeviceShareResponse
import com.melrirex.superApp.user.bean.response.PutDeviceShareResponse
import com.melrirex.supper.basecommon.util.getUserToken

class MessageViewModel : BaseViewModel(){

    /**
     * Holds the device shares returned by the server; replaced whole on each successful fetch.
     */
    val deviceShares = MutableLiveData<List<GetDeviceShareResponse>>()
    fun getDeviceShare(){
        launch({
            loadState.value=LoadState.Loading("")
            val api = RetrofitManager.INSTANCE.createService(UserApiService::class.java)
            val token = getUserToken()
            val response = api.getDeviceShare(token)
            // Set before Success below, so loadState observers find the list in place. If
            // dataConvert throws, Success is never reached.
            deviceShares.value = response.dataConvert()
            loadState.value=LoadState.Success("")
        }, {})
    }

    val putResult = MutableLiveData<PutDeviceShareResponse>()
    fun putDeviceShare(request: PutDeviceShareRequest){
        launch({
            loadState.value=LoadState.Loading("")
            val api = RetrofitManager.INSTANCE.createService(UserApiService::class.java)
            val response = api.putDeviceShare(request)
            // The reload event and Success follow this line, so they fire only after dataConvert
            // returns.
            putResult.value = response.dataConvert()
            // notify observers to reload the user's devices
            LiveEventBus.get("get_user_device", String::class.java).post("1")
            loadState.value=LoadState.Success("")
        }, {})
    }
}
