/*
 * Configures a WebView's settings.
 */
package com.melrirex.base.utils

import android.app.Activity
import com.tencent.smtt.sdk.WebView

object WebSettingUtils {
    /**
     * 网页通用设置：JS、本地存储、自适应屏幕、缩放
     */
    fun setWebSettingCommon(activity: Activity, webView: WebView) {
        webView.settings.apply {
            javaScriptEnabled = true
            domStorageEnabled = true
            databaseEnabled = true
            // A wide viewport with overview mode lays pages out at their own width and zooms out
            // to fit the screen.
            useWideViewPort = true
            loadWithOverviewMode = true
            setSupportZoom(true)
            // Pinch zoom works while the on-screen zoom buttons stay hidden.
            builtInZoomControls = true
            displayZoomControls = false
            allowFileAccess = true
        }
    }
}
