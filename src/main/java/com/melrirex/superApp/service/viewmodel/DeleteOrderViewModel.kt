/*
 * Deletes a work order by id, wrapping the request in Loading and Success states and publishing
 * the converted result in deleteOrderBean.
 */
package com.melrirex.superapp.service.viewmodel

import androidx.lifecycle.MutableLiveData
import com.melrirex.base.bean.LoadState
import com.melrirex.base.dataConvert
import com.melrirex.base.launch
import com.melrirex.base.network.RetrofitManager
import com.melrirex.base.viewmodel.BaseViewModel
import com.melrirex.superapp.service.OrderApiService

class DeleteOrderViewModel : BaseViewModel() {

    val deleteOrderBean = MutableLiveData<Any?>()

    //删除工单
    fun deleteOrder(id: Int) {
        launch {
            loadState.value = LoadState.Loading()
            // The service is created on each call here, while OderViewModel keeps one instance.
            deleteOrderBean.value = RetrofitManager.INSTANCE.createService(OrderApiService::class.java)
                .deleteOrder(id).dataConvert()
            loadState.value = LoadState.Success()
        }
    }
}
