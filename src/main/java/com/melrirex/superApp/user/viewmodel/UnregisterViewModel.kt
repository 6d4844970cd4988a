/*
 * Requests account cancellation and reports through unregisterResult: false as the call starts,
 * true once it returns without throwing.
 */
package com.melrirex.superApp.user.viewmodel

import com.melrirex.base.launch
import com.melrirex.base.livedata.SingleLiveEvent
import com.melrirex.base.network.RetrofitManager
import com.melrirex.base.viewmodel.BaseViewModel
import com.melrirex.superApp.api.UserApiService

/**
 * 帐号注销viewModel
 */
class UnregisterViewModel : BaseViewModel() {
    val unregisterResult = SingleLiveEvent<Boolean>()


    /**
     * 注销
     */
    fun unregister() {
        // Uses launch's default error handling; if the call throws, true is never posted.
        launch {
            unregisterResult.value = false
            val api = RetrofitManager.INSTANCE.createService(UserApiService::class.java)
            api.unregister()
            unregisterResult.value = true
        }
    }
}
