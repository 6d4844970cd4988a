/*
 * Loads pages of information cards through InfoApiService into infoListBean; a request counter
 * lets each launch tell whether a newer call started after it.
 */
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

    /** 最近一次请求的序号 */
    private var latest = 0

    /**
     * 资讯卡片列表（search = 1）的第 page 页，title 为空时不按标题筛选；showLoading 时加载中显示加载框。
     * 只交出最近一次请求的结果：发出新的请求后，更早请求的结果丢弃
     */
    fun getInfoList(page: Int, showLoading: Boolean, title: String) {
        // Example: calls 1 and 2 are started; if call 1 returns after call 2 began, latest is 2,
        // so call 1's bean is dropped.
        val request = ++latest
        launch {
            if (showLoading) loadState.value = LoadState.Loading()
            val bean = RetrofitManager.INSTANCE.createService(InfoApiService::class.java)
                .getInfoList(page, 10, title, 1).dataConvert()
            if (request == latest) infoListBean.value = bean
            // Runs for stale requests too, so each Loading shown is still paired with a Success.
            if (showLoading) loadState.value = LoadState.Success()
        }
    }
}
