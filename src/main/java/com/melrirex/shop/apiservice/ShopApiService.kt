/*
 * Declares the Retrofit call for paged mall articles. Callers pass only the page, while rows and
 * platCode use their fixed defaults.
 */
package com.melrirex.shop.apiservice

import com.melrirex.base.bean.BaseResponseBean
import com.melrirex.shop.bean.GetArticleMallResponse

import retrofit2.http.GET
import retrofit2.http.Query

interface ShopApiService {
    @GET("/api/commonApp/v1/article/mall")
    suspend fun getArticleMall(
        @Query("page") page: Int,
        @Query("rows") rows: Int = 10,
        @Query("platCode") platCode: String = "xiaoaoshiguang"
    ): BaseResponseBean<GetArticleMallResponse>

}
