package com.melrirex.scenes.apiservice

import com.melrirex.base.bean.BaseResponseBean
import com.melrirex.scenes.bean.DeviceShareRequest
import com.melrirex.scenes.bean.GetDeviceShareManagerResponse
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query

interface DeviceShareApiService {

    /**
     * The signed-in user's devices, each with the users it is shared with.
     */
    @GET("/api/commonApp/v1/deviceShare/shared")
    suspend fun deviceShareShared(): BaseResponseBean<List<GetDeviceShareManagerResponse>>

    /**
     * Shares the device sn with the registered user whose phone number is userName.
     */
    @POST("/api/commonApp/v1/deviceShare/share")
    suspend fun shareDevice(@Body request: DeviceShareRequest): BaseResponseBean<Any?>

    /**
     * Turns one recipient's access on (1) or off (0).
     */
    @PUT("/api/commonApp/v1/deviceShare/shared/{userDeviceId}")
    suspend fun putDeviceShareShared(@Path("userDeviceId") userDeviceId: Int, @Query("state") state: Int): BaseResponseBean<Any?>
}
