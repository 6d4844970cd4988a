/*
 * Retrofit interface for two device-service calls. One looks up a device by serial number. The
 * other updates a user device's Bluetooth identifier with an EditUuidBean body. Both are suspend
 * functions, so they must be called from a coroutine.
 */
package com.melrirex.bleconnect

import com.melrirex.base.bean.BaseResponseBean
import com.melrirex.bleconnect.bean.EditUuidBean
import com.melrirex.supper.basecommon.bean.CheckDeviceResponse
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.PUT
import retrofit2.http.Path

interface BleApiService {

    //检查device
    @GET("/api/deviceService/v1/devices/{sn}")
    suspend fun checkDevice(@Path("sn") sn: String): BaseResponseBean<CheckDeviceResponse>

    //修改设备的蓝牙 UUID（安卓为 mac）
    @PUT("/api/deviceService/v1/userDevices/{deviceId}")
    suspend fun modifyDeviceUuid(
        @Path("deviceId") deviceId: Int,
        @Body uuidBean: EditUuidBean
    ): BaseResponseBean<String>
}
