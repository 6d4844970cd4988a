package com.melrirex.superApp.user.viewmodel

import com.melrirex.base.network.RetrofitManager
import com.melrirex.base.viewmodel.BaseViewModel
import app.module.base.livedata.EventLiveData
import app.module.net.api.UserApi

/**
 * 帐号注销viewModel
 */
class UnregisterViewModel : BaseViewModel() {
    val unregisterResult = EventLiveData<Boolean>()


    /**
     * 注销
     */
    fun unregister() {
        launchRequest {
            // False goes out first; true follows only if unregister returns without throwing, so a
            // failure leaves false.
            unregisterResult.value = false
            val api = RetrofitManager.getRetrofit().create(UserApi::class.java)
            api.unregister()
            unregisterResult.value = true
        }
    }
}
