/*
 * Declares the Retrofit suspend endpoints for the device network flow. One looks up a device's
 * type by serial number, one binds a device to the user with a PUT body, and one resolves a
 * chair's serial number from a query parameter and an isMac flag. Each reply is wrapped in
 * BaseResponseBean.
 */
package com.melrirex.superapp.wifinet

import com.melrirex.base.bean.BaseResponseBean
import com.melrirex.superapp.wifinet.bean.BindDeviceBean
import com.melrirex.superapp.wifinet.bean.SnResponseBean
import com.melrirex.superapp.wifinet.bean.response.BindDeviceResponse
import com.melrirex.superapp.wifinet.bean.response.GetDeviceResponse
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query

interface WifiApiService {

    @GET("/api/device-gw/v1/devices/{sn}/type")
    suspend fun getDeviceInfo( @Path("sn") sn :String): BaseResponseBean<GetDeviceResponse>

    @PUT("/api/deviceService/v1/userDevices")
    suspend fun bindDevice( @Body nameBean: BindDeviceBean):BaseResponseBean<BindDeviceResponse>


    @GET("/api/device-gw/v1/chair/status")
    suspend fun getDeviceSn(@Query("param") param :String, @Query("isMac") isMac : Int): BaseResponseBean<SnResponseBean>
}
