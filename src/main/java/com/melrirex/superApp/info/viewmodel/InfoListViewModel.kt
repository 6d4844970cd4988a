package com.melrirex.superapp.info.viewmodel

import androidx.lifecycle.MutableLiveData
import com.melrirex.base.bean.LoadState
import com.melrirex.base.dataConvert
import com.melrirex.base.launch
import com.melrirex.base.network.RetrofitManager
import com.melrirex.base.viewmodel.BaseViewModel
import com.melrirex.superapp.info.InfoApiService
import com.melrirex.superapp.info.bean.InfoListBean

class InfoListViewModel : BaseViewModel() {

    val infoListBean = MutableLiveData<InfoListBean>()

    /**
     * 资讯卡片列表（search = 1）的第 page 页，title 为空时不按标题筛选；showLoading 时加载中显示加载框
     */
    fun getInfoList(page: Int, showLoading: Boolean, title: String) {
        launch {
            if (showLoading) loadState.value = LoadState.Loading()
            infoListBean.value = RetrofitManager.INSTANCE.createService(InfoApiService::class.java)
                .getInfoList(page, 10, title, 1).dataConvert()
            if (showLoading) loadState.value = LoadState.Success()
        }
    }
}
