/*
 * Starts the network-setup screen that matches a device type's netMethod. The bluetooth and
 * espbluetooth paths request location and Bluetooth runtime permissions and then refuse to
 * continue unless Bluetooth and GPS are both switched on. The qrcode path requests the camera, and
 * wifi navigates at once. Every path that proceeds first stores typeCode and imageSrc through
 * SpUtil and then opens an ARouter route with extras taken from the bean. A netMethod of
 * wifibluetooth, or any value not listed, does nothing.
 */
package com.melrirex.superApp.main.core

import android.Manifest
import android.content.Context
import com.alibaba.android.arouter.launcher.ARouter
import com.blankj.utilcode.util.ToastUtils
import com.clj.fastble.BleManager
import com.melrirex.base.utils.CommonUtil
import com.melrirex.base.utils.SpUtil
import com.melrirex.superApp.main.R
import com.melrirex.superApp.main.bean.DeviceListDetailBean
import com.yanzhenjie.permission.AndPermission

object RouterUtil {
    /**
     * Returns right after starting the permission request; navigation happens later inside
     * onGranted, or never when permission is denied or a precondition fails.
     */
    fun routerMethod(context: Context, detailBean: DeviceListDetailBean) {
        when (detailBean.netMethod) {
            "bluetooth" -> {
                // Fine and coarse location, BLUETOOTH and BLUETOOTH_ADMIN are requested together
                // in one runtime request, with onDenied showing the Bluetooth-permission toast.
                AndPermission.with(context)
                    .runtime()
                    .permission(
                        Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.ACCESS_COARSE_LOCATION,
                        Manifest.permission.BLUETOOTH,
                        Manifest.permission.BLUETOOTH_ADMIN
                    )
                    .onGranted { permissions: List<String?>? ->
                        if (!BleManager.getInstance().isBlueEnable) {
                            // With Bluetooth off, a toast is shown and the flow stops without
                            // navigating or writing preferences.
                            ToastUtils.showShort(context.resources.getString(R.string.please_open_ble))
                            return@onGranted
                        }
                        // Location services are checked only after Bluetooth, so a single call
                        // shows at most one of the two messages, because the first failure
                        // returns.
                        if (!CommonUtil.isOPenGPS(context)) {
                            ToastUtils.showShort(context.resources.getString(R.string.please_open_gps))
                            return@onGranted
                        }
                        // Written to preferences before navigating so typeCode and imageSrc remain
                        // readable after this call returns, outside the route extras.
                        SpUtil.set("typeCode", detailBean.typeCode)
                        SpUtil.set("imageSrc", detailBean.imageSrc)
                        // The scan screen receives typeCode, typeName and h5Path as extras;
                        // imageSrc reaches it only through SpUtil.
                        ARouter.getInstance().build("/bleContent/activity/scan")
                            .withString(
                                "typeCode",
                                detailBean.typeCode
                            )
                            .withString(
                                "typeName",
                                detailBean.typeName
                            )
                            .withString(
                                "h5Path",
                                detailBean.h5Path
                            )
                            .navigation()
                    }
                    .onDenied({ permissions: List<String?>? ->
                        ToastUtils.showShort(context.resources.getString(R.string.ble_permission_denied))
                    }).start()
            }
            "wifi" -> {
                // No runtime permission is requested on this path, so the preferences are written
                // and navigation starts immediately.
                SpUtil.set("typeCode", detailBean.typeCode)
                SpUtil.set("imageSrc", detailBean.imageSrc)
                // Sends the Wi-Fi setup screen netMethod, wifiRules, netTips, netImg, h5Path and
                // typeName; typeCode travels only through SpUtil.
                ARouter.getInstance()
                    .build("/wifi_net/activity_wifi_net")
                    .withString("netMethod", detailBean.netMethod)
                    .withString("wifiRules", detailBean.wifiRules)
                    .withString("netTips", detailBean.netTips)
                    .withString("netImg", detailBean.netImg)
                    .withString("h5Path", detailBean.h5Path)
                    .withString("typeName", detailBean.typeName)
                    .navigation()
            }
            "wifibluetooth" -> {
            }
            "qrcode" -> {
                // Only CAMERA is requested here, and the granted path has no Bluetooth or GPS
                // checks.
                AndPermission.with(context)
                    .runtime()
                    .permission(Manifest.permission.CAMERA)
                    .onGranted { permissions: List<String?>? ->
                        SpUtil.set("typeCode", detailBean.typeCode)
                        SpUtil.set("imageSrc", detailBean.imageSrc)
                        // Opens the QR-code connect route with typeCode, typeName and h5Path as
                        // extras.
                        ARouter.getInstance()
                            .build("/wifi_net/activity_qr_code_connect")
                            .withString(
                                "typeCode",
                                detailBean.typeCode
                            )
                            .withString(
                                "typeName",
                                detailBean.typeName
                            )
                            .withString(
                                "h5Path",
                                detailBean.h5Path
                            )
                            .navigation()
                    }
                    .onDenied({ permissions: List<String?>? ->
                        ToastUtils.showShort(context.resources.getString(R.string.allow_camera_permission))
                    }).start()
            }
            "espbluetooth" -> {
                // Uses the same permissions and Bluetooth and GPS gates as the bluetooth case, but
                // leads to the Wi-Fi setup screen instead of the BLE scan screen.
                AndPermission.with(context)
                    .runtime()
                    .permission(
                        Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.ACCESS_COARSE_LOCATION,
                        Manifest.permission.BLUETOOTH,
                        Manifest.permission.BLUETOOTH_ADMIN
                    )
                    .onGranted { permissions: List<String?>? ->
                        if (!BleManager.getInstance().isBlueEnable) {
                            ToastUtils.showShort(context.resources.getString(R.string.please_open_ble))
                            return@onGranted
                        }
                        if (!CommonUtil.isOPenGPS(context)) {
                            ToastUtils.showShort(context.resources.getString(R.string.please_open_gps))
                            return@onGranted
                        }
                        SpUtil.set("typeCode", detailBean.typeCode)
                        SpUtil.set("imageSrc", detailBean.imageSrc)
                        // Reuses the Wi-Fi setup route with netMethod carrying espbluetooth, which
                        // distinguishes this call from the wifi case; wifiRules and typeCode are
                        // not sent as extras.
                        ARouter.getInstance()
                            .build("/wifi_net/activity_wifi_net")
                            .withString(
                                "netMethod",
                                detailBean.netMethod
                            )
                            .withString("netTips", detailBean.netTips)
                            .withString("netImg", detailBean.netImg)
                            .withString("h5Path", detailBean.h5Path)
                            .withString(
                                "typeName",
                                detailBean.typeName
                            )
                            .navigation()
                    }
                    .onDenied({ permissions: List<String?>? ->
                        ToastUtils.showShort(context.resources.getString(R.string.ble_permission_denied))
                    }).start()
            }
        }
    }
}
