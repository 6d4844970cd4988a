/*
 * Serves the user screen with three independent requests: an app update check, a user profile
 * lookup by id, and the device-share list for the current token. Each method runs its service call
 * inside launch and stores the converted response in its own live data. The only other shared
 * state is the base class's loadState, and only the device-share fetch updates it. The update
 * service is built once per view model, while the user service is created on every call.
 */
package com.melrirex.superApp.user.viewmodel

import androidx.lifecycle.MutableLiveData
import com.melrirex.base.bean.LoadState
import com.melrirex.base.dataConvert
import com.melrirex.base.launch
import com.melrirex.base.livedata.SingleLiveEvent
import com.melrirex.base.network.RetrofitManager
import com.melrirex.base.viewmodel.BaseViewModel
import com.melrirex.superApp.api.UserApiService
import com.melrirex.supper.basecommon.CommonApiService
import com.melrirex.superApp.user.bean.response.GetDeviceShareResponse
import com.melrirex.superApp.user.bean.response.UserInfoBean
import com.melrirex.supper.basecommon.bean.UpdateRequestBean
import com.melrirex.supper.basecommon.bean.UpdateResponseBean
import com.melrirex.supper.basecommon.util.getUserToken

class UserInfoViewModel : BaseViewModel() {
    val userInfo = SingleLiveEvent<UserInfoBean>()
    /**
     * Plain MutableLiveData keeps the last list for new observers, unlike the SingleLiveEvent
     * fields, and may hold null.
     */
    val deviceShareList = MutableLiveData<List<GetDeviceShareResponse>?>()
    val updateResult = SingleLiveEvent<UpdateResponseBean>()
    /**
     * Built at construction, so every checkUpdate call reuses this one instance.
     */
    private val updateService =
        RetrofitManager.INSTANCE.createService(CommonApiService::class.java)

    fun checkUpdate(bean: UpdateRequestBean) {
        launch({
            updateResult.value = updateService.checkUpdate(bean).dataConvert()
        })
    }

    /**
     * The id is passed through as given, including null.
     */
    fun getUserInfo(id: String?) {
        launch({
            userInfo.value =
                RetrofitManager.INSTANCE.createService(UserApiService::class.java)
                    .getUserInfo(id).dataConvert()
        })
    }

    /**
     * Sets Loading before the request and Success after it. If the call throws, the Success line
     * is skipped and handling is left to launch with the empty second lambda.
     */
    fun getDeviceShare() {
        launch({
            loadState.value = LoadState.Loading("")
            // The request is keyed by getUserToken() rather than by a user id.
            deviceShareList.value = RetrofitManager.INSTANCE.createService(UserApiService::class.java).getDeviceShare(
                getUserToken()).dataConvert()
            loadState.value = LoadState.Success("")
        }, {
        })
    }
}
