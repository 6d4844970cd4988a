/*
 * Fetches the device detail list for an id and publishes the converted list through
 * detailListBean, which the fragment observes.
 */
package com.melrirex.superApp.main.viewmodel

import com.melrirex.base.dataConvert
import com.melrirex.base.launch
import com.melrirex.base.livedata.SingleLiveEvent
import com.melrirex.base.network.RetrofitManager
import com.melrirex.base.viewmodel.BaseViewModel
import com.melrirex.superApp.main.MainApiService
import com.melrirex.superApp.main.bean.DeviceListDetailBean

class DeviceDetailListViewModel:BaseViewModel() {

    val detailListBean = SingleLiveEvent<List<DeviceListDetailBean>>()

    /**
     * Each call creates the service and sends a fresh request for the given id.
     */
    fun getDetailList( id:Int){
        launch {
            val service = RetrofitManager.INSTANCE.createService(MainApiService::class.java)
            detailListBean.value = dataConvert(service.getDeviceDetail(id))
        }
    }
}
