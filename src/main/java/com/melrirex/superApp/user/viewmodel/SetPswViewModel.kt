package com.melrirex.superApp.user.viewmodel

import com.melrirex.base.dataConvert
import com.melrirex.base.launch
import com.melrirex.base.livedata.SingleLiveEvent
import com.melrirex.base.network.RetrofitManager
import com.melrirex.base.viewmodel.BaseViewModel
import com.melrirex.superApp.api.UserApiService

/**
 * 设置密码ViewModel
 */
class SetPswViewModel:BaseViewModel() {
    //设置密码结果
    val setPswResult = SingleLiveEvent<String>()
    /**
     * 设置密码
     * @param psw 密码
     */
    fun setPsw(psw:String){
        // Uses launch's default error handling.
        launch {
            val api = RetrofitManager.INSTANCE.createService(UserApiService::class.java)
            val response = api.setPsw(psw)
            // Set only after setPsw and dataConvert both return.
            setPswResult.value = response.dataConvert()
        }
    }
}
