/*
 * Each public function builds one map app's route URI from the destination's name and coordinates.
 * It passes the URI, with that app's package name, to start, which launches the app only after
 * confirming the package is installed. The name is URI-encoded; lat and lon go in as given.
 */
package com.melrirex.supper.basecommon.util

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.widget.Toast
import com.melrirex.base.utils.ToastUtil
import com.melrirex.supper.basecommon.R

/**
 * 调起地图 App 导航到目的地；没有装该 App 时提示
 */
object NavigationUtil {

    fun toGodeMNavigation(context: Context, lat: String, lon: String, destination: String) {
        start(context, "amapuri://route/plan/?dlat=$lat&dlon=$lon&dname=${Uri.encode(destination)}&dev=0&t=0", "com.autonavi.minimap")
    }

    fun toTencentNavigation(context: Context, lat: String, lon: String, destination: String) {
        start(context, "qqmap://map/routeplan?type=drive&to=${Uri.encode(destination)}&tocoord=$lat,$lon", "com.tencent.map")
    }

    fun toBaiduNavigation(context: Context, lat: String, lon: String, destination: String) {
        // Only this URI names a coordinate type, gcj02.
        start(context, "baidumap://map/direction?destination=name:${Uri.encode(destination)}|latlng:$lat,$lon&coord_type=gcj02&mode=driving", "com.baidu.BaiduMap")
    }

    private fun start(context: Context, uri: String, packageName: String) {
        // setPackage stops other handlers of the scheme from opening the URI, and NEW_TASK lets a
        // non-activity context start it.
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(uri)).setPackage(packageName)
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        try {
            context.packageManager.getPackageInfo(packageName, 0)
        } catch (e: PackageManager.NameNotFoundException) {
            ToastUtil.showToast(context.getString(R.string.map_app_not_installed), Toast.LENGTH_SHORT)
            return
        }
        context.startActivity(intent)
    }
}
