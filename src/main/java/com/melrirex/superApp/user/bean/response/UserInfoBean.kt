package com.melrirex.superApp.user.bean.response

/**
 * Every field is nullable and defaults to null, so a partly filled profile still builds. userId is
 * the only read-only field.
 */
data class UserInfoBean(
    val userId: String? = null,//用户ID
    var avatar: String? = null,//头像
    var nickName: String? = null,//用户昵称
    var sex: Int? = null,//性别
    var birthDate: Long? = null,//生日类型:long
    var massageExperience: String?=null,//按摩经验
    var tolerance: Int? = null,
    var isQuestionComplete: Boolean?=null,//是否完成所有问题
    var height: String? = null,//身高
    var weight: String? = null//体重
)
