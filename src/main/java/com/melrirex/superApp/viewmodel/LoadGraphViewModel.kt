package com.melrirex.superapp.viewmodel

import androidx.lifecycle.MutableLiveData
import com.melrirex.base.bean.LoadState
import com.melrirex.base.dataConvert
import com.melrirex.base.launch
import com.melrirex.base.network.RetrofitManager
import com.melrirex.base.viewmodel.BaseViewModel
import com.melrirex.superapp.apiservice.LoadGrapAPIService

class LoadGraphViewModel : BaseViewModel() {

    var loadgraphList = MutableLiveData<ArrayList<String>>()

    fun getloadGraph() {
        // Loading is set before the request. Success is set only after both the request and
        // dataConvert return, and the pictures are posted to loadgraphList. Errors passed to
        // catchBlock become Fail with their localized message.
        launch(tryBlock = {
            loadState.value = LoadState.Loading()
            val service = RetrofitManager.INSTANCE.createService(LoadGrapAPIService::class.java)
            loadgraphList.value = service.getloadGraph().dataConvert()
            loadState.value = LoadState.Success()
        }, catchBlock = {
            it.printStackTrace()
            loadState.value = LoadState.Fail(it.localizedMessage)
        })
    }
}
