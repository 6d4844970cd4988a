/*
 * Loads paged health-knowledge items into healthKnowledge, keeping the current page number and
 * whether the latest call was a refresh.
 */
package com.melrirex.scenes.viewmodel

import android.content.Context

import androidx.lifecycle.MutableLiveData

import com.melrirex.base.network.RetrofitManager
import com.melrirex.base.viewmodel.BaseViewModel
import com.melrirex.scenes.bean.GetHealthKnowledgeResponse

import com.melrirex.base.dataConvert
import com.melrirex.base.launch
import com.melrirex.scenes.apiservice.HealthApiService

class HealthViewModel : BaseViewModel() {
    private var refresh: Boolean = false
    val isRefresh get() = refresh
    private var page: Int = 1
    var healthKnowledge = MutableLiveData<GetHealthKnowledgeResponse>()
    fun getHealthListRefresh(context: Context, refresh: Boolean) {
        this.refresh = refresh
        // The counter advances before the refresh check, so a refresh always requests page 1 and
        // the next two non-refresh calls request pages 2 and 3.
        page++
        if (refresh) {
            page = 1
        }
        launch {
            val service = RetrofitManager.INSTANCE.createService(HealthApiService::class.java)
            // Each request asks for ten items, and the result is assigned inside the launched
            // block, so the caller gets no return value.
            healthKnowledge.value =
                service.getHealthKnowledge(page, 10, "xiaoaoshiguang").dataConvert()
        }
    }
}
