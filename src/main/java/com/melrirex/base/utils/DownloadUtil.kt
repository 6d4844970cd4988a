/*
 * Downloads a URL into the app's external cache directory, or the internal cache when that is
 * absent, starting a new thread for each call. Start, progress, the saved path or an error reach
 * the caller through a DownloadListener. One OkHttpClient is shared by every download.
 */
package com.melrirex.base.utils

import com.melrirex.base.base.BaseApp
import okhttp3.OkHttpClient
import okhttp3.Request
import java.io.File

interface DownloadListener {
    fun onDownloadStart()
    fun onProgress(current: Long, total: Long)
    fun onFinish(path: String)
    fun onError(err: String)
}

/**
 * 在后台线程下载文件到缓存目录；回调不在主线程
 */
object DownloadUtil {
    private val client = OkHttpClient()

    fun downloadFile(url: String?, listener: DownloadListener) {
        // A null or empty URL fails at once on the caller's thread, and no thread starts.
        if (url.isNullOrEmpty()) {
            listener.onError("url is empty")
            return
        }
        Thread {
            try {
                listener.onDownloadStart()
                client.newCall(Request.Builder().url(url).build()).execute().use { response ->
                    val body = response.body()
                    if (!response.isSuccessful || body == null) {
                        listener.onError("download failed: ${response.code()}")
                        return@Thread
                    }
                    val dir = BaseApp.getContext().externalCacheDir ?: BaseApp.getContext().cacheDir
                    val file = File(dir, url.substringAfterLast('/').substringBefore('?').ifEmpty { "download" })
                    val total = body.contentLength()
                    var current = 0L
                    body.byteStream().use { input ->
                        file.outputStream().use { output ->
                            val buffer = ByteArray(8192)
                            while (true) {
                                val read = input.read(buffer)
                                if (read == -1) break
                                output.write(buffer, 0, read)
                                current += read
                                // With no length from the server (contentLength -1), total is
                                // reported as the bytes so far, so every step reads as complete.
                                listener.onProgress(current, if (total > 0) total else current)
                            }
                        }
                    }
                    listener.onFinish(file.absolutePath)
                }
            } catch (e: Exception) {
                listener.onError(e.message ?: e.toString())
            }
        }.start()
    }
}
