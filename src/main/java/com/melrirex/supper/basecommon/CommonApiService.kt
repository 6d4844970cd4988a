/*
 * Retrofit endpoints for the update check and the region tree. Both are suspend functions that
 * must be called from a coroutine, and each wraps its data in BaseResponseBean for dataConvert.
 */
package com.melrirex.supper.basecommon

import com.melrirex.base.bean.BaseResponseBean
import com.melrirex.supper.basecommon.bean.GetReginResponse
import com.melrirex.supper.basecommon.bean.UpdateRequestBean
import com.melrirex.supper.basecommon.bean.UpdateResponseBean
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST

interface CommonApiService {
    //检查 App 更新
    @POST("/api/commonApp/v1/appVersion/check")
    suspend fun checkUpdate(@Body bean: UpdateRequestBean): BaseResponseBean<UpdateResponseBean>

    //省市区
    @GET("/api/commonApp/v1/region/tree")
    suspend fun getRegin(): BaseResponseBean<List<GetReginResponse>>
}
