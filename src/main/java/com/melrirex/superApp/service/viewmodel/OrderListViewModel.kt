/*
 * Fetches one page of the user's orders for a status and publishes it in orderListBean, without
 * touching loadState.
 */
package com.melrirex.superapp.service.viewmodel

import androidx.lifecycle.MutableLiveData
import com.melrirex.base.dataConvert
import com.melrirex.base.launch
import com.melrirex.base.network.RetrofitManager
import com.melrirex.base.viewmodel.BaseViewModel
import com.melrirex.superapp.service.OrderApiService
import com.melrirex.superapp.service.bean.response.OrderPageBean

class OrderListViewModel : BaseViewModel() {

    val orderListBean = MutableLiveData<OrderPageBean>()

    /**
     * 我的工单
     * type 工单状态（0 服务中，1 待评价，2 已完成），page 页数
     */
    fun getOrderList(type: Int, page: Int) {
        launch {
            // rows is not passed, so the interface default of 10 applies.
            orderListBean.value = RetrofitManager.INSTANCE.createService(OrderApiService::class.java)
                .getOrderList(type, page).dataConvert()
        }
    }
}
