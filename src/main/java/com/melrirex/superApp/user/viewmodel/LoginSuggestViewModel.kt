/*
 * Sends the user's feedback to the server and reports the outcome through LiveData. Callers fill
 * feedBacksRequest first, then call userFeedBacks. That call publishes Loading, sends the request
 * through UserApiService, and on success sets submitResult and then loadState to Success.
 */
package com.melrirex.superApp.user.viewmodel

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.OnLifecycleEvent
import androidx.lifecycle.viewModelScope
import com.melrirex.base.bean.LoadState
import com.blankj.utilcode.util.LogUtils
import com.melrirex.base.dataConvert
import com.melrirex.base.launch
import com.melrirex.base.network.RetrofitManager
import com.melrirex.base.viewmodel.BaseViewModel
import com.melrirex.superApp.api.UserApiService
import com.melrirex.superApp.user.bean.request.UserFeedBacksRequest
import kotlinx.coroutines.cancel

class LoginSuggestViewModel : BaseViewModel() {

    /**
     * This request is sent exactly as it stands, so every field must be set before userFeedBacks
     * is called.
     */
    var feedBacksRequest: UserFeedBacksRequest = UserFeedBacksRequest()
    var submitResult = MutableLiveData<String>()


    /**
     * This runs only if the object has been added as an observer to a lifecycle.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onDestroy() {
        LogUtils.e("onDestroy")
        viewModelScope.cancel()
    }

    fun userFeedBacks(
    ) {
        // submitResult becomes "SUCCESS" only when dataConvert returns without throwing. The error
        // handler here does nothing.
        launch({
            loadState.value= LoadState.Loading("")
            RetrofitManager.INSTANCE.createService(UserApiService::class.java).userFeedBacks(feedBacksRequest)
                .dataConvert()
            submitResult.value = "SUCCESS"
            loadState.value= LoadState.Success("")
        }, {
        })

    }
}
