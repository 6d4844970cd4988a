package com.melrirex.superApp.main.bean

/**
 * Categories form a hierarchy, each naming its parent category through parentId.
 */
data class DeviceCategoryBean(
    val id: Int,//分类id
    val name: String,//名称
    val code: String,//编码
    val parentId: Int,//上级的分类id
    val createTime: Long, //创建时间
    val updateTime: Long, //更新时间
)
