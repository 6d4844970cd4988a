package com.melrirex.scenes.viewmodel

import android.content.Context

import androidx.lifecycle.MutableLiveData

import com.melrirex.base.network.RetrofitManager
import com.melrirex.base.viewmodel.BaseViewModel
import com.melrirex.scenes.bean.GetHealthKnowledgeResponse

import app.common.core.ext.helpers.Extensions
import app.modules.scenes.api.HealthApi

class HealthViewModel : BaseViewModel() {
    private var refresh: Boolean = false
    private var page: Int = 1
    var healthKnowledge = MutableLiveData<GetHealthKnowledgeResponse>()
    fun getHealthListRefresh(context: Context, refresh: Boolean) {
        this.refresh = refresh
        // Page advances on every call, and a refresh then resets it to 1. Starting at 1: a refresh
        // requests 1, and the next two calls request 2 and 3.
        page++
        if (refresh) {
            page = 1
        }
        Extensions.launch(this, {
            val create = RetrofitManager.Companion.getInstance().create(HealthApi::class.java)
            // Page size is fixed at 10, and each response replaces the previous value rather than
            // appending to it.
            healthKnowledge.value =
                Extensions.unwrapResponse<GetHealthKnowledgeResponse>(create.getHealthKnowledge(page, 10, "xiaoaoshiguang"))
        })
    }
}
