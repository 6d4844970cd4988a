/*
 * Sets up process-wide libraries when the app process starts, after the base class's own setup: it
 * calls initARouter, passes loader settings to the QbSdk browser kernel and initialises the
 * Bluetooth LE manager. onTerminate turns Bluetooth off and destroys the router.
 */
package com.melrirex.superapp

import com.alibaba.android.arouter.launcher.ARouter
import com.clj.fastble.BleManager
import com.melrirex.base.base.BaseApp
import com.tencent.smtt.sdk.QbSdk
import com.umeng.analytics.MobclickAgent
import com.umeng.commonsdk.UMConfigure

class MainApplication : BaseApp() {
    override fun onCreate() {
        super.onCreate()
        initARouter()
        val map: MutableMap<String, Any> = HashMap()
        map["use_speedy_classloader"] = true
        map["use_dexloader_service"] = true
        QbSdk.initTbsSettings(map)
        // init must run before the chained calls, which configure the same singleton: one
        // reconnect attempt with a 10000 ms interval, a 15000 ms connect timeout and a 10000 ms
        // operation timeout.
        BleManager.getInstance().init(this)
        BleManager.getInstance()
                .enableLog(true)
                .setReConnectCount(1, 10000)
                .setConnectOverTime(15000)
                .operateTimeout = 10000

    }
    override fun onTerminate() {
        super.onTerminate()
        BleManager.getInstance().disableBluetooth()//关闭蓝牙
        ARouter.getInstance().destroy()//关闭路由

    }

    private  fun initUM() {
        UMConfigure.preInit(
            this,
            "YOUR_UMENG_APPKEY",
            "Umeng"
        )
        UMConfigure.init(this, "YOUR_UMENG_APPKEY", "Umeng", UMConfigure.DEVICE_TYPE_PHONE, null)
        MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.AUTO)
    }

}
