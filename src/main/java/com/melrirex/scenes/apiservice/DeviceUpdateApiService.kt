/*
 * Declares Retrofit suspend endpoints for device upgrades: reading an upgrade task's status by
 * serial number, starting an upgrade from a request body, and checking whether an upgrade is
 * needed. Each result comes wrapped in BaseResponseBean.
 */
package com.melrirex.scenes.apiservice

import com.melrirex.base.bean.BaseResponseBean
import com.melrirex.scenes.bean.GetDeviceUpdateponse
import com.melrirex.scenes.bean.GetTaskStatusResponse
import com.melrirex.scenes.bean.PostUpgradeBeginUpgradeRequest
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

interface DeviceUpdateApiService {

    @GET("/api/client-upgrade/v1/ota2/upgrade/getTaskStatus/{sn}")
    suspend fun getTaskStatus(@Path("sn")sn:String): BaseResponseBean<GetTaskStatusResponse>

    @POST("/api/client-upgrade/v1/ota2/upgrade/beginUpgrade")
    suspend fun postUpgradeBeginUpgrade(@Body request: PostUpgradeBeginUpgradeRequest): BaseResponseBean<String>

    /**
     * Callers must pass appVersion, appId and userId; the other query parameters take the default
     * values below when omitted.
     */
    @GET("/api/client-upgrade/v1/ota2/upgrade/needUpgrade")
    suspend fun getUpgradeNeedUpgrade(
        @Query("appVersion") appVersion: String,
        @Query("appId") appId: String,
        @Query("sysType") sysType: String = "2",
        @Query("languageCode") languageCode: String = "zh-cn",
        @Query("userId") userId: String,
        @Query("platCode") platCode: String = "xiaoaoshiguang",
    ):BaseResponseBean<List<GetDeviceUpdateponse>>
}
