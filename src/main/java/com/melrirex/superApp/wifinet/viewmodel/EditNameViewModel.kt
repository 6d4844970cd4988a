/*
 * Binds a device by sending the SN saved under "sn", the given name and the current BLE device's
 * name and MAC, then publishes the converted reply once through response.
 */
package com.melrirex.superapp.wifinet.viewmodel

import com.melrirex.base.dataConvert
import com.melrirex.base.launch
import com.melrirex.base.livedata.SingleLiveEvent
import com.melrirex.base.network.RetrofitManager
import com.melrirex.base.utils.SpUtil
import com.melrirex.base.viewmodel.BaseViewModel
import com.melrirex.superapp.wifinet.WifiApiService
import com.melrirex.superapp.wifinet.bean.BindDeviceBean
import com.melrirex.superapp.wifinet.bean.response.BindDeviceResponse
import com.melrirex.supper.basecommon.data.DataManager

class EditNameViewModel : BaseViewModel() {
    private val wifiApi = RetrofitManager.INSTANCE.createService(WifiApiService::class.java)

    var response = SingleLiveEvent<BindDeviceResponse>()

    fun bindDevice(name: String) {
        // 使用保存的SN码绑定设备，完成后清除SN码
        launch {
            var bindDeviceBean = BindDeviceBean()
            bindDeviceBean.sn = SpUtil.get("sn", "")
            bindDeviceBean.name = name
            // Both Bluetooth fields stay null when DataManager holds no BLE device.
            bindDeviceBean.bluetoothName = DataManager.getInstance().bleDevice?.name
            bindDeviceBean.androidUuid = DataManager.getInstance().bleDevice?.mac
            response.value = wifiApi.bindDevice(bindDeviceBean).dataConvert()
            // The SN is cleared only after the reply is assigned; if the call or dataConvert
            // throws, this line is skipped and the saved SN stays.
            SpUtil.set("sn","")
        }
    }

}
