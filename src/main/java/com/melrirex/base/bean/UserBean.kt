/*
 * Data class holding one user's account and profile fields as strings.
 */
package com.melrirex.base.bean

/**
 * Only nickName, sex, birthDate and avatar are var, so only those can change after construction.
 */
data class UserBean(
    val id: String,
    val userName: String,
    val platform: String,
    val createTime: String,
    val mobile: String,
    var nickName: String,
    val countryCode: String,
    var sex: String,
    var birthDate: String,
    var avatar: String,
    val country: String,
    val province: String,
    val city: String,
    val address: String
)
