package com.melrirex.superapp.info.bean

data class InfoListDetailBean(
    val id: Int,
    val title: String?,//标题
    val imgUrl: String?,//封面
    val hasContent: Int,//1 有详情，可以打开
    val contentType: Int?,//null、0 文章详情，1 外部链接
    val videoUrl: String?,//视频地址，空时不是视频
    val linkUrl: String?,//外部链接
)
