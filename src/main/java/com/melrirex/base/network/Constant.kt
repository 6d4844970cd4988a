/*
 * Resolves the server base address on each access from a system property, with trailing slashes
 * removed.
 */
package com.melrirex.base.network

/**
 * 服务器地址。发布包用 [RELEASE_URL]；设置项（系统属性 superapp.api）可以指向另一台服务器，比如本机的测试服务
 */
object Constant {
    private const val RELEASE_URL = "http://family.example"

    val url: String
        get() = System.getProperty("superapp.api", RELEASE_URL)!!

    val API_SERVICE: String
        get() = url.trimEnd('/')
}
