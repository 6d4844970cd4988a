package com.melrirex.superapp.info.bean

data class InfoDetailBean(
    val title: String,
    val createTime: Long,//发布时间，毫秒
    val content: String,//正文 HTML
)
