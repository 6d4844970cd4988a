/*
 * Request body of user profile fields, each a nullable mutable String defaulting to null, so any
 * subset can be set.
 */
package com.melrirex.superApp.user.bean.request

data class UserInfoEditBean(
    var userId: String? = null,
    var image: String? = null,
    var nickName: String? = null,
    var sex: String? = null,
    var birthDate: String? = null,
    var massageExperience: String? = null,
    var tolerance: String? = null,
    var height: String? = null,
    var weight: String? = null
)
