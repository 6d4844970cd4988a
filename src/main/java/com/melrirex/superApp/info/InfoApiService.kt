/*
 * Retrofit suspend endpoints for the news feature: a paged list, a title search and a single
 * article by id. Each returns a BaseResponseBean wrapper. The list and search calls also send a
 * platCode whose default fixes the platform, so callers usually pass only page, title or id.
 */
package com.melrirex.superapp.info

import com.melrirex.base.bean.BaseResponseBean
import com.melrirex.superapp.info.bean.InfoDetailBean
import com.melrirex.superapp.info.bean.InfoListBean
import com.melrirex.superapp.info.bean.InfoListDetailBean

import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * Every method is suspend, so it must be called from a coroutine. The {id} path segment is filled
 * from the Int argument, so id 42 requests /api/commonApp/v1/article/42.
 */
interface InfoApiService {
    /**
     * 查询资讯列表
     * page 页数
     * rows 数量
     * title 标题
     * search 类型（0,首页轮播图,1,卡片列表）
     *
     */
    @GET("/api/commonApp/v1/article/news")
    suspend fun getInfoList(
        @Query("page") page: Int,
        @Query("rows") rows: Int = 10,
        @Query("title") title: String = "",
        @Query("search") search: Int = 0,
        @Query("platCode") platCode: String = "xiaoaoshiguang"
    ): BaseResponseBean<InfoListBean>
    /**
     * 查询热搜
     * title 标题
     *
     */
    @GET("/api/commonApp/v1/article/search")
    suspend fun queryInfo(
        @Query("title") title: String,
        @Query("platCode") platCode: String = "xiaoaoshiguang"
    ): BaseResponseBean<List<InfoListDetailBean>>
    /**
     * 查询资讯详情
     *
     */
    @GET("/api/commonApp/v1/article/{id}")
    suspend fun getInfoDetail(
        @Path(value = "id") id: Int
    ): BaseResponseBean<InfoDetailBean>
}
