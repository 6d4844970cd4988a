/*
 * Declares one Retrofit suspend endpoint that fetches a page of health knowledge articles, ten
 * rows per page and a fixed platCode unless the caller overrides them.
 */
package com.melrirex.scenes.apiservice

import com.melrirex.base.bean.BaseResponseBean
import com.melrirex.scenes.bean.GetHealthKnowledgeResponse
import retrofit2.http.GET
import retrofit2.http.Query

interface HealthApiService {

    @GET("/api/commonApp/v1/article/healthKnowledge")
    suspend fun getHealthKnowledge(
            @Query("page") page: Int,
            @Query("rows") rows: Int = 10,
            @Query("platCode") platCode: String = "xiaoaoshiguang"
    ): BaseResponseBean<GetHealthKnowledgeResponse>
}
