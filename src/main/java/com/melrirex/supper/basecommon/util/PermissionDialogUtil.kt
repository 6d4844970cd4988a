/*
 * Shows an explanation dialog before requesting runtime permissions, then reports the outcome to
 * `back` as 1 (all granted), 0 (cancelled or still missing) or -1 (permanently denied earlier). A
 * boolean stored with SpUtil under the caller's key records that a denial was permanent, so later
 * calls skip the dialog and return -1 at once. Both private checks read the live grant state, and
 * the permanent-denial check needs an Activity context to query rationale.
 */
package com.melrirex.supper.basecommon.util

import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager

import androidx.appcompat.app.AlertDialog
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

import com.melrirex.base.utils.SpUtil
import com.yanzhenjie.permission.AndPermission

object PermissionDialogUtil {

    fun showPermissionDialog(
        context: Context,
        key: String,
        permissions: Array<String>,
        title: String,
        content: String,
        back: (Int) -> Unit
    ) {
        // 前往设置权限的标记
        val isSecond: Boolean = SpUtil.get(key, false)
        // Returns -1 only when the stored flag is set and the permissions still look permanently
        // denied; if the user has since granted them in settings, the check is false and the
        // normal flow runs.
        if (isSecond && hasAlwaysDeniedPermission(context, permissions)) {
            back.invoke(-1)
            return
        }
        if (!checkPermissions(context, permissions)) {
            AlertDialog.Builder(context).setTitle(title)
                .setMessage(content)
                .setCancelable(false)
                .setPositiveButton("确定") { _, _ ->
                    AndPermission.with(context).runtime().permission(arrayOf(*permissions))
                        .onGranted {
                            back.invoke(1)
                        }.onDenied {
                            // The denial is checked again against the system state, so 1 is still
                            // reported if every permission turns out to be granted.
                            if (checkPermissions(context, permissions)) {
                                back.invoke(1)
                            } else {
                                back.invoke(0)
                                // The flag is written after the callback and only when every
                                // requested permission has its rationale suppressed, so the next
                                // call returns -1 immediately.
                                if (hasAlwaysDeniedPermission(context, permissions)) {
                                    SpUtil.set(key, true)
                                }
                            }
                        }.start()
                }
                .setNegativeButton("取消") { _, _ ->
                    back.invoke(0)
                }
                .show()
        } else {
            // 已经授权，成功
            back.invoke(1)
        }
    }

    /**
     * 检查权限
     */
    private fun checkPermissions(context: Context, permissions: Array<String>): Boolean {
        // all() over an empty array is true, so an empty permission list counts as granted and the
        // callback gets 1 at once.
        return permissions.all {
            PackageManager.PERMISSION_GRANTED == ContextCompat.checkSelfPermission(context, it)
        }
    }

    /**
     * 判断是否点了不再提醒选项
     */
    private fun hasAlwaysDeniedPermission(context: Context, permissions: Array<String>): Boolean {
        if (checkPermissions(context, permissions)) {
            return false
        }
        return permissions.all {
            // Any non-Activity context treats each permission as permanently denied, so any
            // missing permission makes this method return true.
            if (context is Activity) {
                !ActivityCompat.shouldShowRequestPermissionRationale(
                    context,
                    it
                )
            } else {
                true
            }
        }
    }
}
