package com.melrirex.superApp.main.viewmodel

import androidx.lifecycle.viewModelScope
import com.melrirex.base.network.RetrofitManager
import com.melrirex.base.viewmodel.BaseViewModel
import com.melrirex.superApp.main.bean.DeviceCategoryBean
import common.core.base.livedata.StateLiveData
import common.core.data.api.ApiService
import common.support.util.response.helper.ResponseUtils
import kotlinx.coroutines.launch

class CategoryViewModel : BaseViewModel() {

    val categoryList = StateLiveData<List<DeviceCategoryBean>>()

    fun getCategory() {
        // viewModelScope cancels this request once the ViewModel is cleared, and its main
        // dispatcher lets setValue be called directly.
        viewModelScope.launch {
            val service = RetrofitManager.instance.create(ApiService::class.java)
            service.getCategory().let { result ->
                val list = ResponseUtils.extractData(result)
                categoryList.setValue(list)
            }
        }
    }
}
