/*
 * Fetches one information article by id and publishes it in infoDetailBean, setting loadState to
 * Loading before the request and Success after it.
 */
package com.melrirex.superapp.info.viewmodel

import androidx.lifecycle.MutableLiveData
import com.melrirex.base.bean.LoadState
import com.melrirex.base.dataConvert
import com.melrirex.base.launch
import com.melrirex.base.network.RetrofitManager
import com.melrirex.base.viewmodel.BaseViewModel
import com.melrirex.superapp.info.InfoApiService
import com.melrirex.superapp.info.bean.InfoDetailBean

class InfoDetailViewModel : BaseViewModel() {

    val infoDetailBean = MutableLiveData<InfoDetailBean>()

    fun getInfoDetail(id: Int) {
        launch {
            loadState.value = LoadState.Loading()
            infoDetailBean.value = RetrofitManager.INSTANCE.createService(InfoApiService::class.java)
                .getInfoDetail(id).dataConvert()
            // Reached only once the request and dataConvert have returned, so an exception before
            // this line leaves Success unset.
            loadState.value = LoadState.Success()
        }
    }
}
