/*
 * Generic response envelope that pairs an error code and message with a typed payload.
 */
package com.melrirex.base.bean

data class BaseResponseBean<T>(
    val errCode: String,
    val errMsg: String,
    val data: T
)
