/*
 * Loads paged mall articles into articleMallList, remembering the current page and whether the
 * last call was a refresh.
 */
package com.melrirex.shop.viewmodel

import android.content.Context

import androidx.lifecycle.MutableLiveData

import com.melrirex.base.dataConvert
import com.melrirex.base.launch
import com.melrirex.base.network.RetrofitManager
import com.melrirex.base.viewmodel.BaseViewModel
import com.melrirex.shop.apiservice.ShopApiService
import com.melrirex.shop.bean.GetArticleMallResponse

class ShopListViewModel : BaseViewModel() {
    private var refresh: Boolean = false
    val isRefresh get() = refresh
    private var page: Int = 1
    var articleMallList = MutableLiveData<GetArticleMallResponse>()
    fun getShopRefresh(context: Context, refresh: Boolean) {
        this.refresh = refresh
        // A refresh resets this to 1 after the increment, and each later non-refresh call moves on
        // to the next page.
        page++
        if (refresh) {
            page = 1
        }
        launch {
            val service = RetrofitManager.INSTANCE.createService(ShopApiService::class.java)
            // Pages hold ten items, and the value is set inside launch rather than returned to the
            // caller.
            articleMallList.value =
                service.getArticleMall(page, 10, "xiaoaoshiguang").dataConvert()
        }
    }
}
