/*
 * Drives the add-device flows from start to finish: Wi-Fi setup through the device's hotspot, QR
 * code scanning, naming, decoding a gallery image and Bluetooth setup. Checks read on-screen
 * texts, dialogs and the server's userDevices table. Each test starts signed in, with location,
 * Wi-Fi, Bluetooth and camera permissions granted. It opens its first screen through route, which
 * writes typeCode and an empty imageSrc to SpUtil before navigating. The helpers build on one
 * another: startWifiSetup fills in the router step, toTheRouter carries on until the router is
 * requested, and nameAndBind names the device and returns its bound record. System properties set
 * in the tests steer the camera frame, the Bluetooth device list and the device address.
 */
package com.melrirex.setup

import android.Manifest
import android.bluetooth.BluetoothAdapter
import android.content.DialogInterface
import android.graphics.Bitmap
import android.graphics.Color
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.launcher.ARouter
import com.google.gson.JsonObject
import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter
import com.luck.picture.lib.config.PictureSelectionConfig
import com.luck.picture.lib.entity.LocalMedia
import com.melrirex.AppTest
import com.melrirex.base.utils.SpUtil
import com.melrirex.bleconnect.activity.ReasonActivity
import com.melrirex.bleconnect.dialog.ConnectFailedDialog
import com.melrirex.superapp.R
import com.melrirex.superapp.wifinet.activity.EditNameActivity
import com.melrirex.supper.basecommon.activity.WebViewActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLog
import standin.Wifi
import standin.WifiDevice
import java.io.File

/** Device setup (JOBS W1-W5, B1), from the routes the add-device screens build. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class SetupTest : AppTest() {
    /**
     * Runs before each test: signIn comes first, then the permissions, so every setup screen opens
     * signed in and finds its permission requests already answered.
     */
    @Before
    fun setUp() {
        signIn()
        // the phone's user has granted what the setup screens ask for
        shadowOf(driver.app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.CHANGE_WIFI_STATE, Manifest.permission.CHANGE_NETWORK_STATE, Manifest.permission.ACCESS_WIFI_STATE,
            Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_ADMIN,
            Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.CAMERA)
    }

    /**
     * Only the camera-frame and BLE-device properties are cleared, so a test that replaced either
     * one leaves the defaults for the next test.
     */
    @After
    fun tearDown() {
        System.clearProperty("superapp.camera.frame")
        System.clearProperty("superapp.ble.devices")
    }

    /** Opens a route with string extras, as RouterUtil does after storing the type. */
    private fun route(path: String, typeCode: String, vararg extras: Pair<String, String>) {
        // The type is written to SpUtil before the card is built, the order the helper's comment
        // gives for RouterUtil, so the screen opened next already finds it; imageSrc is reset to
        // empty so nothing from an earlier route carries over.
        SpUtil["typeCode"] = typeCode
        SpUtil["imageSrc"] = ""
        val card = ARouter.getInstance().build(path)
        // Every extra goes in as a string; with no pairs, the card carries only its path.
        extras.forEach { card.withString(it.first, it.second) }
        card.navigation()
        // follow comes after navigation, so the caller inspects the screen that route opened.
        driver.follow()
    }

    /**
     * Reads a view's current text by its id name; the cast throws if that id is not a TextView.
     */
    private fun text(id: String) = (driver.view(id) as TextView).text.toString()

    /**
     * Message of the most recently shown dialog, or null when no dialog is shown or the last one
     * has no android.R.id.message view; the QR test relies on null to mean no further dialog
     * appeared.
     */
    private fun dialogText() = driver.shownDialogs().lastOrNull()?.findViewById<TextView>(android.R.id.message)?.text?.toString()

    /** A QR code image with this text, made with ZXing's encoder. */
    private fun qr(text: String): String {
        // The encoder already returns a 200x200 matrix, so each module cell maps to exactly one
        // pixel of the same-sized bitmap: set cells black, clear cells white.
        val matrix = QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 200, 200)
        val bitmap = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888)
        for (x in 0 until 200) for (y in 0 until 200) bitmap.setPixel(x, y, if (matrix[x, y]) Color.BLACK else Color.WHITE)
        // Saved as a PNG at quality 100 to a temp file removed when the JVM exits; the returned
        // path is what tests put into superapp.camera.frame or hand to the gallery callback.
        val file = File.createTempFile("qrcode", ".png").apply { deleteOnExit() }
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        return file.path
    }

    private fun nameAndBind(name: String): JsonObject {
        // The serial is read before naming, because namingBindsTheDeviceAndOpensItsControlPage
        // shows that binding leaves sn empty in SpUtil.
        val sn = SpUtil["sn", ""]
        driver.type("et_device_name", name)
        driver.tap("iv_next")
        // Binding counts as done once the web view screen is current; only after that is the
        // server table read.
        assertTrue(driver.waitUntil { driver.current is WebViewActivity })
        // single requires exactly one userDevices row with this serial, so a missing row or a
        // duplicate binding fails here.
        return server.table("userDevices").map { it.asJsonObject }.single { it["sn"].asString == sn }
    }

    private fun startWifiSetup() {
        // Sets type MC-W1, the wifi net method and the hotspot name in wifiRules; netTips is the
        // text that the manual-connect tips later start with.
        route("/wifi_net/activity_wifi_net", "MC-W1", "netMethod" to "wifi", "wifiRules" to Wifi.HOTSPOT,
            "netTips" to "长按配网键。", "h5Path" to "http://h5.example/chair/w1", "typeName" to "按摩椅 W1")
        driver.tap("cb_step")
        driver.tap("iv_next")
        assertEquals(Wifi.ROUTER, text("tv_wifi_name"))
        // The password contains a dollar sign, a comma and a backslash; the main Wi-Fi test checks
        // that WifiDevice receives it unchanged.
        driver.type("et_psw", "p\$1,\\x")
        driver.tap("iv_next")
    }

    /** From the hotspot to the device's step: the device has the router and the phone goes to it. */
    private fun toTheRouter() {
        startWifiSetup()
        assertTrue(driver.waitUntil { Wifi.requested() == Wifi.HOTSPOT })
        Wifi.join(Wifi.HOTSPOT)
        // 6 s to report the hotspot, 5 s before the socket
        driver.pass(12000)
        assertTrue(driver.waitUntil { Wifi.requested() == Wifi.ROUTER })
    }

    @Test
    fun wifiSetupSendsTheRouterToTheDeviceAndBindsTheNamedDevice() {
        toTheRouter()
        // The device side must hold exactly the router's SSID and the password typed in
        // startWifiSetup, compared as one pair.
        assertEquals(Wifi.ROUTER to "p\$1,\\x", WifiDevice.ssid to WifiDevice.password)
        // The phone rejoins the router; after a further 1000 the third progress line must show the
        // connected status.
        Wifi.join(Wifi.ROUTER)
        driver.pass(1000)
        assertTrue(driver.waitUntil { text("tv_progress_3") == "设备已联网" })
        // the button's word
        assertEquals(R.drawable.img_next, shadowOf((driver.view("iv_result") as ImageView).drawable).createdFromResId)
        driver.tap("iv_result")
        val device = nameAndBind("客厅按摩椅")
        // The bound record must carry the chosen name, userId 1001 and online true, each read as a
        // string.
        assertEquals(listOf("客厅按摩椅", "1001", "true"), listOf("name", "userId", "online").map { device[it].asString })
    }

    @Test
    fun refusedRouterPasswordFailsTheLastStep() {
        toTheRouter()
        // refuse makes joining the router fail; follow then lets that failure reach the third
        // progress line.
        Wifi.refuse(Wifi.ROUTER)
        driver.follow()
        assertEquals("设备联网失败", text("tv_progress_3"))
    }

    @Test
    fun failedStepsShowManualConnectAndReasonsAndRetry() {
        startWifiSetup()
        // No hotspot is ever joined, so after 40000 the steps give up and the failure screen's
        // title shows.
        driver.pass(40000)
        assertEquals("配网失败", text("tv_title"))
        driver.tap("tv_hand_connect")
        assertTrue(text("tv_net_tip").startsWith("长按配网键。\n打开手机的WLAN设置"))
        // joined by hand, the device's socket unreachable: the hotspot step passes, the device step fails
        Wifi.join(Wifi.HOTSPOT)
        System.setProperty("superapp.device.ap", "127.0.0.1:1")
        // These taps replay the setup steps from the manual-connect tips; the first progress line
        // must then count the hand-joined hotspot as connected.
        driver.tap("iv_next")
        driver.tap("cb_step")
        driver.tap("iv_next")
        driver.tap("iv_next")
        assertEquals("已连接设备热点", text("tv_progress_1"))
        driver.pass(6000)
        // The reason link for the second step is made visible only once that step fails, so it is
        // polled after the 6000 pass.
        assertTrue(driver.waitUntil { driver.view("tv_watch_reason_2").visibility == View.VISIBLE })
        driver.tap("tv_watch_reason_2")
        assertEquals("失败原因", text("tv_title"))
        // From the reasons screen, iv_next returns to the screen with the step checkbox, ready for
        // a retry.
        driver.tap("iv_next")
        assertTrue(driver.view("cb_step").isShown)
        // the retry, still on the hotspot, with the device reachable: on to the router and binding
        System.setProperty("superapp.device.ap", WifiDevice.address)
        driver.tap("cb_step")
        driver.tap("iv_next")
        driver.tap("iv_next")
        driver.pass(6000)
        assertTrue(driver.waitUntil { Wifi.requested() == Wifi.ROUTER })
        Wifi.join(Wifi.ROUTER)
        driver.pass(1000)
        assertTrue(driver.waitUntil { text("tv_progress_3") == "设备已联网" })
        driver.tap("iv_result")
        assertEquals("1001", nameAndBind("客厅按摩椅")["userId"].asString)
    }

    @Test
    fun backWhileTalkingToTheDeviceLeavesTheSetup() {
        startWifiSetup()
        assertTrue(driver.waitUntil { Wifi.requested() == Wifi.HOTSPOT })
        Wifi.join(Wifi.HOTSPOT)
        // The condition itself advances 500 on each poll, so the hotspot line is awaited without a
        // fixed wait.
        assertTrue(driver.waitUntil { driver.pass(500); text("tv_progress_1") == "已连接设备热点" })
        // Back is pressed after the hotspot is joined but before the socket step; after 12000 the
        // screen showing the router name is current again, so the setup did not carry on.
        driver.back()
        // the socket step was due 5 s after the hotspot
        driver.pass(12000)
        assertEquals(Wifi.ROUTER, text("tv_wifi_name"))
    }

    @Test
    fun qrCodeOfTheTypeBindsAnotherTypeOrNoSerialShowsADialog() {
        // The frame's serial starts with SNW1, while the scanner is opened for type MC-Q1, so the
        // mismatch dialog is expected first.
        System.setProperty("superapp.camera.frame", qr("https://d.example/q?sn=SNW1000000000002&sign=ab"))
        route("/wifi_net/activity_qr_code_connect", "MC-Q1", "typeCode" to "MC-Q1", "typeName" to "足疗机 Q1", "h5Path" to "http://h5.example/foot/q1")
        assertTrue(driver.waitUntil { dialogText() == "设备型号不匹配" })
        // Each round swaps the camera frame, taps the dialog's positive button to scan again, and
        // names the next expected message. A code without sn brings the unrecognised-code dialog.
        // A code whose serial fits MC-Q1 brings no dialog (null).
        for ((code, next) in listOf("https://d.example/q?id=7&sign=ab" to "未识别到设备二维码", "https://d.example/q?sn=SNQ1000000000001&sign=ab" to null)) {
            System.setProperty("superapp.camera.frame", qr(code))
            (driver.shownDialogs().last() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
            // When next is null, the wait also requires the naming screen, so the last round
            // proves the scan was accepted and not just that no dialog appeared.
            assertTrue(driver.waitUntil { dialogText() == next && (next != null || driver.current is EditNameActivity) })
        }
        assertEquals("1001", nameAndBind("足疗机")["userId"].asString)
    }

    @Test
    fun namingBindsTheDeviceAndOpensItsControlPage() {
        // The serial is set directly, so the naming screen opens without a scan.
        SpUtil["sn"] = "SNQ1000000000001"
        route("/wifiNet/activity/editName", "MC-Q1", "typeName" to "足疗机 Q1", "h5Path" to "http://h5.example/foot/q1")
        assertEquals("设备命名", text("tv_title"))
        // The name field starts out filled with typeName from the route.
        assertEquals("足疗机 Q1", text("et_device_name"))
        assertEquals("书房足疗机", nameAndBind("书房足疗机")["name"].asString)
        // The control page URL is h5Path with userid, typecode, sn and token appended as query
        // parameters, in that order.
        assertEquals("http://h5.example/foot/q1?userid=1001&typecode=MC-Q1&sn=SNQ1000000000001&token=tk-1001",
            driver.current.intent.getStringExtra("url"))
        assertEquals("", SpUtil["sn", ""])
    }

    @Test
    fun galleryImageIsDecoded() {
        route("/wifi_net/activity_QR_CODE_SCAN", "")
        driver.tap("picIv")
        // the gallery answers with the picked image
        PictureSelectionConfig.listener.onResult(mutableListOf(LocalMedia().apply { compressPath = qr("sn=SNQ1&sign=1") }))
        // Success is detected in the log, by a message containing the decoded text.
        assertTrue(driver.waitUntil { ShadowLog.getLogs().any { it.msg.contains("扫描到二维码：sn=SNQ1&sign=1") } })
    }

    /**
     * Opens the Bluetooth scan screen for type MC-B1, with the type name and control-page path as
     * string extras.
     */
    private fun bleScan() = route("/bleContent/activity/scan", "MC-B1", "typeCode" to "MC-B1", "typeName" to "按摩枕 B1", "h5Path" to "http://h5.example/pillow/b1")

    private fun bleSetupConnect(gone: Boolean = false) {
        bleScan()
        val list = driver.view("bleRv") as RecyclerView
        // the list shows its rows at the next frame
        assertTrue(driver.waitUntil { driver.pass(16); list.findViewHolderForAdapterPosition(0) != null })
        list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        // the device goes out of range once listed
        if (gone) System.setProperty("superapp.ble.devices", "")
        driver.tap("tv_next")
        driver.pass(1000)
    }

    @Test
    fun bluetoothSetupReadsTheSerialNumberAndBindsTheDevice() {
        bleSetupConnect()
        // The extra 3000 leaves room for reading the serial number before waiting for the naming
        // screen.
        driver.pass(3000)
        assertTrue(driver.waitUntil { driver.current is EditNameActivity })
        val device = nameAndBind("卧室按摩枕")
        // The bound record keeps the Bluetooth name, and the device address stored under
        // androidUuid.
        assertEquals(listOf("MC-BLE01", "A4:C1:38:00:00:01"), listOf(device["bluetoothName"].asString, device["androidUuid"].asString))
        assertTrue(driver.current.intent.getBooleanExtra("isBinding", false))
    }

    @Test
    fun leavingWhileWaitingForTheSerialNumberStopsTheWait() {
        bleSetupConnect()
        driver.back()
        // The 25000 pass lets any wait that was still running come to its end; the checks below
        // then show it neither stored a serial nor showed a failure dialog.
        driver.pass(25000)
        // the device is asked no more, and no failure is shown for the closed screen
        assertEquals("", SpUtil["sn", ""])
        assertTrue(driver.shownDialogs().none { it is ConnectFailedDialog })
    }

    @Test
    fun bluetoothSwitchedOnAfterOpeningTheScreenScansOnRefresh() {
        val bluetooth = BluetoothAdapter.getDefaultAdapter()
        // Bluetooth is off when the screen opens, so it toasts the prompt instead of scanning;
        // after enabling, tv_refresh must scan and list the single device.
        bluetooth.disable()
        bleScan()
        assertEquals("请打开蓝牙", driver.latestToast())
        bluetooth.enable()
        driver.tap("tv_refresh")
        assertTrue(driver.waitUntil { (driver.view("bleRv") as RecyclerView).adapter?.itemCount == 1 })
    }

    @Test
    fun bluetoothConnectFailureShowsTheFailureDialogAndReasonsRescan() {
        bleSetupConnect(gone = true)
        driver.tap("tv_fail_reason")
        // The failure dialog's reason link opens ReasonActivity, and rescanning from there starts
        // with an empty list.
        assertTrue(driver.current is ReasonActivity)
        driver.tap("tv_rescan")
        assertEquals(0, (driver.view("bleRv") as RecyclerView).adapter!!.itemCount)
    }
}
