package com.melrirex.superApp.user.viewmodel

import androidx.lifecycle.MutableLiveData
import com.melrirex.base.bean.LoadState
import com.melrirex.base.network.RetrofitManager
import com.melrirex.base.viewmodel.BaseViewModel
import com.melrirex.superApp.user.bean.response.GetDeviceShareResponse
import com.melrirex.superApp.user.bean.response.UserInfoBean
import com.melrirex.supper.basecommon.bean.UpdateRequestBean
import com.melrirex.supper.basecommon.bean.UpdateResponseBean
import lib.core.base.livedata.SingleLiveData
import lib.core.user.api.DeviceShareService
import lib.core.user.api.UserService
import lib.core.update.api.UpdateService

class UserInfoViewModel : BaseViewModel() {
    val userInfo = SingleLiveData<UserInfoBean>()
    /**
     * Plain MutableLiveData keeps the last list for new observers, unlike the SingleLiveData
     * fields, and may hold null.
     */
    val deviceShareList = MutableLiveData<List<GetDeviceShareResponse>?>()
    val updateResult = SingleLiveData<UpdateResponseBean?>()
    /**
     * Built once when the view model is created and reused by every checkUpdate call.
     */
    private val updateService =
        RetrofitManager.instance.getReleaseService(UpdateService::class.java)

    fun checkUpdate(bean: UpdateRequestBean) {
        launch({
            updateResult.value = updateService.checkUpdate(bean).safeData()
        })
    }

    fun getUserInfo(id: String) {
        launch({
            userInfo.value =
                RetrofitManager.instance.getReleaseService(UserService::class.java)
                    .getUserInfo(id).safeData()
        })
    }

    fun getDeviceShare() {
        launch({
            // Loading is set before the request; Success is set only after the list has been
            // assigned.
            loadState.value = LoadState.Loading("")
            this@UserInfoViewModel.deviceShareList.value = RetrofitManager.instance.getReleaseService(DeviceShareService::class.java).getDeviceShareList(
                getAccessToken()).safeData()
            loadState.value = LoadState.Success("")
        }, {
        }, {
        })
    }
}
