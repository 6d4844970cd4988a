/*
 * Two system-service checks: whether an Activity class heads the front task, and whether GPS or
 * network location is on.
 */
package com.melrirex.base.utils

import android.app.ActivityManager
import android.content.Context
import android.location.LocationManager

object CommonUtil {

    /**
     * 该页面是否在任务栈顶
     */
    fun isActivityTop(cls: Class<*>, context: Context): Boolean {
        val manager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        @Suppress("DEPRECATION")
        val top = manager.getRunningTasks(1).firstOrNull()?.topActivity ?: return false
        return top.className == cls.name
    }

    /**
     * GPS 或网络定位是否打开
     */
    fun isOPenGPS(context: Context): Boolean {
        val manager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        // Either provider being enabled is enough.
        return manager.isProviderEnabled(LocationManager.GPS_PROVIDER) ||
                manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
    }
}
