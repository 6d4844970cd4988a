package com.melrirex.supper.basecommon

import android.app.Activity
import android.webkit.JavascriptInterface
import com.melrirex.supper.basecommon.ble.BleTransferController

/**
 * 设备网页调用 App 的接口（window.JsInterface）：网页发来的蓝牙指令交给 BleTransferController，
 * 设备的应答经 RECEIVER_DATA 由 AppToWebBleCmd 回到网页
 */
class JsInterface(private val activity: Activity) {

    @JavascriptInterface
    fun WebToAppBleCmd(cmd: String) {
        BleTransferController.INSTANCE.sendCommand(cmd)
    }
}
