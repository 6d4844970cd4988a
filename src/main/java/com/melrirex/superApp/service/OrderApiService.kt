package com.melrirex.superapp.service

import com.melrirex.base.bean.BaseResponseBean
import com.melrirex.superapp.service.bean.request.OrderRequestBean
import com.melrirex.superapp.service.bean.response.OrderPageBean

import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * 售后工单：提交、我的工单（按状态分页）、删除、评价
 */
interface OrderApiService {
    //提交工单
    @POST("/api/afterSale/v1/orders")
    suspend fun addOrder(@Body bean: OrderRequestBean): BaseResponseBean<Any?>

    /**
     * 我的工单
     * orderStatus 0 服务中，1 待评价，2 已完成
     */
    @GET("/api/afterSale/v1/orders")
    suspend fun getOrderList(
        @Query("orderStatus") orderStatus: Int,
        @Query("page") page: Int,
        @Query("rows") rows: Int = 10
    ): BaseResponseBean<OrderPageBean>

    //删除工单（已完成）
    @DELETE("/api/afterSale/v1/orders/{id}")
    suspend fun deleteOrder(@Path("id") id: Int): BaseResponseBean<Any?>

    //评价工单（待评价）
    @POST("/api/afterSale/v1/orders/{id}/evaluation")
    suspend fun ratOrder(
        @Path("id") id: Int,
        @Query("score") score: Int,
        @Query("evaluation") evaluation: String
    ): BaseResponseBean<Any?>
}
