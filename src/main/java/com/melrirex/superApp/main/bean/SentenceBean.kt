package com.melrirex.superApp.main.bean

/**
 * Both timestamps may be null, and createTime is mutable so it can be set after construction.
 */
data class SentenceBean(
    val id: Int,//语句id
    val sentenceTimeId: Int,//所属语句分类时间
    val content: String,//语句内容
    var createTime: Long?,//创建时间
    val updateTime: Long?,//更新时间
)
