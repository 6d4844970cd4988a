/*
 * Drives the firmware update screens through DeviceUpdateApiService. It fetches the user's devices
 * that need an update, starts an update for a serial number and fetches that update's task status.
 * Each result is posted to the LiveData field that the screen observes.
 */
package com.melrirex.scenes.viewmodel

import androidx.lifecycle.MutableLiveData
import com.blankj.utilcode.util.AppUtils
import com.melrirex.base.dataConvert
import com.melrirex.base.launch
import com.melrirex.base.livedata.SingleLiveEvent
import com.melrirex.base.network.RetrofitManager
import com.melrirex.base.utils.AppUtil
import com.melrirex.base.viewmodel.BaseViewModel
import com.melrirex.scenes.apiservice.DeviceUpdateApiService
import com.melrirex.scenes.bean.GetDeviceUpdateponse
import com.melrirex.scenes.bean.GetTaskStatusResponse
import com.melrirex.scenes.bean.PostUpgradeBeginUpgradeRequest
import com.melrirex.supper.basecommon.util.userId

class DevcieUpdateViewModel : BaseViewModel() {
    private val service = RetrofitManager.INSTANCE.createService(DeviceUpdateApiService::class.java)

    val deviceUpdateList = MutableLiveData<List<GetDeviceUpdateponse>>()
    val postUpgradeBeginUpgradeStatus = SingleLiveEvent<String>()
    val mGetTaskStatusResponse = SingleLiveEvent<GetTaskStatusResponse>()

    /**
     * The signed-in user's devices that have a firmware update.
     */
    fun getDeviceUpdateList() {
        launch {
            // The request carries the app's version name, its package name and the userId.
            deviceUpdateList.value = service.getUpgradeNeedUpgrade(
                appVersion = AppUtil.getVersionName(),
                appId = AppUtils.getAppPackageName(),
                userId = userId
            ).dataConvert()
        }
    }

    fun postUpgradeBeginUpgrade(sn: String) {
        launch {
            val request = PostUpgradeBeginUpgradeRequest().apply {
                appId = AppUtils.getAppPackageName()
                appVersion = AppUtil.getVersionName()
                // The language code is fixed here and does not follow the device locale.
                languageCode = "zh-cn"
                this.sn = sn
            }
            // The server's reply string is posted as the start status.
            postUpgradeBeginUpgradeStatus.value = service.postUpgradeBeginUpgrade(request).dataConvert()
        }
    }

    fun getTaskStatus(sn: String) {
        launch {
            // Each call fetches one status, so following a running task takes repeated calls that
            // read cenTask each time.
            mGetTaskStatusResponse.value = service.getTaskStatus(sn).dataConvert()
        }
    }
}
