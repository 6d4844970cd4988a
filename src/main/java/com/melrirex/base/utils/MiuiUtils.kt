/*
 * Sends the user to a settings screen for this app's permissions.
 */
package com.melrirex.base.utils

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.provider.Settings

object MiuiUtils {
    /**
     * 打开 MIUI 的应用权限编辑页，没有时打开应用详情
     */
    fun jumpToPermissionsEditorActivity(activity: Activity) {
        // The MIUI-specific action takes the package name in extra_pkgname.
        val intent = Intent("miui.intent.action.APP_PERM_EDITOR")
            .putExtra("extra_pkgname", activity.packageName)
        try {
            activity.startActivity(intent)
        } catch (e: Exception) {
            activity.startActivity(
                Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + activity.packageName))
            )
        }
    }
}
