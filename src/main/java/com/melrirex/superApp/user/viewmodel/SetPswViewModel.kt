package com.melrirex.superApp.user.viewmodel

import com.melrirex.base.network.RetrofitManager
import com.melrirex.base.viewmodel.BaseViewModel
import app.common.base.core.util.ApiUtils
import app.module.base.livedata.EventLiveData
import app.module.net.api.UserApi

/**
 * 设置密码ViewModel
 */
class SetPswViewModel:BaseViewModel() {
    //设置密码结果
    val setPswResult = EventLiveData<String>()
    /**
     * 设置密码
     * @param psw 密码
     */
    fun setPsw(psw:String){
        // Uses launchRequest's default handlers.
        launchRequest {
            val api = RetrofitManager.getRetrofit().create(UserApi::class.java)
            val response = api.setPsw(psw)
            // Set only after setPsw and unwrap both return.
            setPswResult.value = ApiUtils.unwrap(response)
        }
    }
}
