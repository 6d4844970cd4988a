/*
 * Fetches device categories from MainApiService inside the base launch helper and publishes the
 * converted list on categoryList for observers.
 */
package com.melrirex.superApp.main.viewmodel

import com.melrirex.base.dataConvert
import com.melrirex.base.launch
import com.melrirex.base.livedata.SingleLiveEvent
import com.melrirex.base.network.RetrofitManager
import com.melrirex.base.viewmodel.BaseViewModel
import com.melrirex.superApp.main.MainApiService
import com.melrirex.superApp.main.bean.DeviceCategoryBean

class CategoryViewModel : BaseViewModel() {

    val categoryList = SingleLiveEvent<List<DeviceCategoryBean>>()

    fun getCategory() {
        launch {
            // A new service is created on every getCategory call, and the raw result reaches
            // categoryList only after dataConvert.
            val service = RetrofitManager.INSTANCE.createService(MainApiService::class.java)
            service.getDeviceCategory().let { result ->
                categoryList.setValue(dataConvert(result))
            }
        }
    }
}
