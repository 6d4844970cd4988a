package com.melrirex.shop.viewmodel

import android.content.Context

import androidx.lifecycle.MutableLiveData

import com.melrirex.base.network.RetrofitManager
import com.melrirex.base.viewmodel.BaseViewModel
import com.melrirex.shop.bean.GetArticleMallResponse

import app.common.core.ext.helpers.Extensions
import app.modules.shop.api.ShopApi

class ShopListViewModel : BaseViewModel() {
    private var refresh: Boolean = false
    private var page: Int = 1
    var articleMallList = MutableLiveData<GetArticleMallResponse>()
    fun getShopRefresh(context: Context, refresh: Boolean) {
        this.refresh = refresh
        // Same paging as the health list: increment first, then reset to 1 on refresh. After a
        // refresh, later calls request 2, 3 and so on.
        page++
        if (refresh) {
            page = 1
        }
        Extensions.launch(this, {
            val create = RetrofitManager.Companion.getInstance().create(ShopApi::class.java)
            // Fixed page size of 10, and each page replaces the previously posted list.
            articleMallList.value =
                Extensions.unwrapResponse<GetArticleMallResponse>(create.getArticleMall(page, 10, "xiaoaoshiguang"))
        })
    }
}
