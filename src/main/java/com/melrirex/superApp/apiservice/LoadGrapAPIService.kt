/*
 * Retrofit suspend endpoint that fetches a list of strings from loadGraph and sends a fixed
 * platCode unless the caller passes another.
 */
package com.melrirex.superapp.apiservice

import com.melrirex.base.bean.BaseResponseBean

import retrofit2.http.GET
import retrofit2.http.Query

interface LoadGrapAPIService {
    @GET("/api/commonApp/v1/article/loadGraph")
    suspend fun getloadGraph(@Query("platCode")platCode: String = "xiaoaoshiguang"): BaseResponseBean<ArrayList<String>>
}
