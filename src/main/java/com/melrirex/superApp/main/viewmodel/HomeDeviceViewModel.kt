/*
 * Runs the home screen's device requests through one MainApiService, each in its own launch block,
 * and posts each result to its own SingleLiveEvent. Deletion chains a delete with a fresh list
 * fetch into userDevices. findDevice takes its serial number from the DataManager singleton rather
 * than from a parameter.
 */
package com.melrirex.superApp.main.viewmodel

import com.melrirex.base.dataConvert
import com.melrirex.base.launch
import com.melrirex.base.livedata.SingleLiveEvent
import com.melrirex.base.network.RetrofitManager
import com.melrirex.base.viewmodel.BaseViewModel
import com.melrirex.superApp.main.MainApiService
import com.melrirex.superApp.main.bean.DeviceDeleteBean
import com.melrirex.superApp.main.bean.EditDeviceBean
import com.melrirex.superApp.main.bean.SentenceBean
import com.melrirex.superApp.main.bean.UserDeviceBean
import com.melrirex.supper.basecommon.bean.CheckDeviceResponse
import com.melrirex.supper.basecommon.data.DataManager

class HomeDeviceViewModel : BaseViewModel() {

    /**
     * Created once with the view model and shared by every call below.
     */
    private val service = RetrofitManager.INSTANCE.createService(MainApiService::class.java)

    val userDevices = SingleLiveEvent<List<UserDeviceBean>>()
    val sentence = SingleLiveEvent<SentenceBean?>()
    val deviceName = SingleLiveEvent<String>()
    val checkDeviceResponse = SingleLiveEvent<CheckDeviceResponse>()
    val connectStatus = SingleLiveEvent<Boolean>()

    fun getUserDevice() {
        launch {
            userDevices.value = dataConvert(service.getDeviceList())
        }
    }

    fun getSentence(platCode: String?, time: Long?) {
        launch {
            sentence.value = dataConvert(service.getSentence(platCode, time))
        }
    }

    fun modifyDeviceName(deviceId: Int, name: String, id: Int) {
        launch {
            deviceName.value = dataConvert(service.modifyDeviceName(deviceId, EditDeviceBean(id, name)))
        }
    }

    /**
     * 删除后重新取设备列表
     */
    fun deleteDevice(bean: DeviceDeleteBean) {
        launch {
            dataConvert(service.deleteDeviceById(bean))
            // The list is requested only after the delete call has returned; the delete's own
            // result is not published anywhere.
            userDevices.value = dataConvert(service.getDeviceList())
        }
    }

    /**
     * 用蓝牙读到的序列号检查设备
     */
    fun findDevice() {
        launch {
            // The serial number is read when the coroutine runs, so DataManager must already hold
            // it when findDevice is called.
            checkDeviceResponse.value = dataConvert(service.checkDevice(DataManager.getInstance().serialNumber))
        }
    }

    fun getConnectStatus(sn: String) {
        launch {
            connectStatus.value = dataConvert(service.getConnectStatus(sn))
        }
    }
}
