/*
 * Keeps one OrderApiService for submitting and rating orders; each call is bracketed by Loading
 * and Success on loadState and published in its own LiveData. The region list comes through
 * CommonViewModel instead.
 */
package com.melrirex.superapp.service.viewmodel

import androidx.lifecycle.MutableLiveData
import com.melrirex.base.bean.LoadState
import com.melrirex.base.dataConvert
import com.melrirex.base.launch
import com.melrirex.base.network.RetrofitManager
import com.melrirex.base.viewmodel.BaseViewModel
import com.melrirex.superapp.service.OrderApiService
import com.melrirex.superapp.service.bean.request.OrderRequestBean
import com.melrirex.supper.basecommon.bean.GetReginResponse
import com.melrirex.supper.basecommon.viewmodel.CommonViewModel

/**
 * 工单：提交、评价，以及工单表单的省市区
 */
class OderViewModel : BaseViewModel() {

    private val service = RetrofitManager.INSTANCE.createService(OrderApiService::class.java)

    val addOrderBean = MutableLiveData<Any?>()
    val ratBean = MutableLiveData<Any?>()
    val cityList = MutableLiveData<List<GetReginResponse>>()

    fun addOrder(bean: OrderRequestBean) {
        launch {
            loadState.value = LoadState.Loading()
            addOrderBean.value = service.addOrder(bean).dataConvert()
            loadState.value = LoadState.Success()
        }
    }

    //省市区（本地缓存优先）
    fun getRegin() {
        launch {
            // A new CommonViewModel is created for this call alone; a null result leaves cityList
            // unchanged, so observers keep any earlier list.
            CommonViewModel().getRegin()?.let { cityList.value = it }
        }
    }

    fun ratOrder(id: Int, score: Int, evaluation: String) {
        launch {
            loadState.value = LoadState.Loading()
            // RatFragment closes on any value emitted here, null included.
            ratBean.value = service.ratOrder(id, score, evaluation).dataConvert()
            loadState.value = LoadState.Success()
        }
    }
}
