package com.melrirex.superapp.info.bean

/**
 * 资讯分页：hasNextPage 为 false 时是最后一页
 */
data class InfoListBean(
    val list: List<InfoListDetailBean>,
    val hasNextPage: Boolean,
)
