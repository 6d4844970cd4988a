package com.melrirex.scenes.apiservice

import com.melrirex.base.bean.BaseResponseBean
import com.melrirex.scenes.bean.GetShopInfoResponse
import retrofit2.http.GET
import retrofit2.http.Query

interface ShopInfoApiService {

    /**
     * Offline shops of a province or city code; an empty code gives every shop.
     */
    @GET("/api/commonApp/v1/shop/list")
    suspend fun getShopList(@Query("regionCode") regionCode: String): BaseResponseBean<List<GetShopInfoResponse>>
}
