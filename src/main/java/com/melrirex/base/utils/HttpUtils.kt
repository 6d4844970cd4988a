/*
 * A blocking GET that shares one OkHttpClient across calls.
 */
package com.melrirex.base.utils

import okhttp3.OkHttpClient
import okhttp3.Request

object HttpUtils {
    private val client = OkHttpClient()

    /**
     * 同步 GET，返回响应文本，失败时为 null（不能在主线程调用）
     */
    fun get(url: String): String? {
        return try {
            // use closes the response; a null body or any exception gives null.
            client.newCall(Request.Builder().url(url).build()).execute().use { it.body()?.string() }
        } catch (e: Exception) {
            null
        }
    }
}
