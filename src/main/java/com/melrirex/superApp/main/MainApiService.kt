/*
 * Declares the Retrofit suspend calls for the main module: the daily sentence, device lookup by
 * serial number, device categories and types, type search, renaming, and listing and deleting a
 * user's devices, plus online status. Every result comes wrapped in BaseResponseBean, so callers
 * unwrap that envelope. Path arguments fill the {sn} and {deviceId} segments, and several calls
 * default platCode to a fixed code.
 */
package com.melrirex.superApp.main

import com.melrirex.base.bean.BaseResponseBean
import com.melrirex.superApp.main.bean.DeviceCategoryBean
import com.melrirex.superApp.main.bean.DeviceDeleteBean
import com.melrirex.superApp.main.bean.DeviceListDetailBean
import com.melrirex.superApp.main.bean.EditDeviceBean
import com.melrirex.superApp.main.bean.SentenceBean
import com.melrirex.superApp.main.bean.UserDeviceBean
import com.melrirex.supper.basecommon.bean.CheckDeviceResponse

import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.HTTP
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query

interface MainApiService {
    /**
     * 获取每日一句接口
     * 采用get请求方式
     * @param platCode String?
     * @param time Long?
     * @return BaseResponseBean<SentenceBean>
     */
    @GET("/api/commonApp/v1/sentence")
    suspend fun getSentence(
        @Query("platCode") platCode: String? = null,
        @Query("time") time: Long? = null
    ): BaseResponseBean<SentenceBean>


    //检查device
    @GET("/api/deviceService/v1/devices/{sn}")
    suspend fun checkDevice(@Path("sn") sn: String): BaseResponseBean<CheckDeviceResponse>


    //获取设备分类
    @GET("/api/deviceService/v1/category")
    suspend fun getDeviceCategory(): BaseResponseBean<List<DeviceCategoryBean>>

    //获取详情
    @GET("/api/deviceService/v1/deviceTypes")
    suspend fun getDeviceDetail(
        @Query("categoryId") categoryId: Int,
        @Query("platCode") platCode: String = "xiaoaoshiguang"
    )
            : BaseResponseBean<List<DeviceListDetailBean>>

    //查询设备
    @GET("/api/deviceService/v1/deviceTypes/search")
    suspend fun queryDevice(
        @Query("name") name: String,
        @Query("platCode") platCode: String = "xiaoaoshiguang"
    ): BaseResponseBean<List<DeviceListDetailBean>>

    // 修改设备名字
    @PUT("/api/deviceService/v1/userDevices/{deviceId}")
    suspend fun modifyDeviceName(
        @Path("deviceId") deviceId: Int,
        @Body nameBean: EditDeviceBean
    ): BaseResponseBean<String>


    @GET("/api/deviceService/v1/userDevices/devices")
    suspend fun getDeviceList(
        @Query("appId") appId: String? = null,
        @Query("platCode") platCode: String = "xiaoaoshiguang"
    ): BaseResponseBean<List<UserDeviceBean>>

    @HTTP(method = "DELETE", path = "/api/deviceService/v1/userDevices/deviceIds", hasBody = true)
    suspend fun deleteDeviceById(
        @Body bean: DeviceDeleteBean
    ): BaseResponseBean<String>

    //设备是否在线
    @GET("/api/device-gw/v1/devices/{sn}/online")
    suspend fun getConnectStatus(@Path("sn") sn: String): BaseResponseBean<Boolean>

}
