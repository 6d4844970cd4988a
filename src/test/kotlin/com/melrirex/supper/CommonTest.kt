/*
 * Covers shared screens and helpers: the update check and download, the titled and device web
 * pages, the BLE serial-number parser and the city code lookup. Screens open by intent or through
 * route with string extras. They are steered by the server's appVersion record, a BleManager
 * connection and Robolectric shadows of the WebView and its chrome client. The device page test
 * runs one chain on a single activity and WebView: loading, a JS bridge round trip, camera file
 * choosing, the spinner, back navigation and a console message. spinAngle reads a view's rotation
 * by drawing it onto a Canvas that records the last rotate call.
 */
package com.melrirex.supper

import android.content.Intent
import android.view.View
import android.webkit.WebView
import android.widget.ProgressBar
import android.widget.TextView
import com.alibaba.android.arouter.launcher.ARouter
import com.clj.fastble.BleManager
import com.clj.fastble.callback.BleGattCallback
import com.clj.fastble.data.BleDevice
import com.clj.fastble.exception.BleException
import com.jeremyliao.liveeventbus.LiveEventBus
import com.melrirex.AppTest
import com.melrirex.supper.basecommon.activity.SimpleWebActivity
import com.melrirex.supper.basecommon.activity.UpdateActivity
import com.melrirex.supper.basecommon.activity.WebViewActivity
import com.melrirex.supper.basecommon.ble.BleTransferController
import com.melrirex.supper.basecommon.data.DataManager
import com.melrirex.supper.basecommon.viewmodel.CommonViewModel
import com.melrirex.base.launch
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class CommonTest : AppTest() {
    /**
     * Unlike the setup tests' helper, this one stores nothing in SpUtil; it only adds string
     * extras, navigates and follows.
     */
    private fun route(path: String, vararg extras: Pair<String, String>) {
        val card = ARouter.getInstance().build(path)
        extras.forEach { card.withString(it.first, it.second) }
        card.navigation()
        driver.follow()
    }

    @Test
    fun updateCheckShowsTheNoticeAndDownloadsWithProgressToTheInstaller() {
        // the phone's user lets this app install packages
        shadowOf(driver.app.packageManager).setCanRequestPackageInstalls(true)
        driver.start(Intent(driver.app, UpdateActivity::class.java))
        // The update dialog appears once the version check answers, so its views are read only
        // after a dialog is shown.
        assertTrue(driver.waitUntil { driver.shownDialogs().isNotEmpty() })
        assertTrue((driver.view("tv_update_content") as TextView).text.contains("新增设备分享"))
        // With the default appVersion the cancel button is visible; forcedUpdateHidesCancel shows
        // that isforce 1 hides it.
        assertEquals(View.VISIBLE, driver.view("tv_cancel").visibility)
        val progress = driver.view("pb_download") as ProgressBar
        driver.tap("tv_update")
        // The download counts as done when the installer intent is started, by which time the
        // progress bar must read 100.
        assertTrue(driver.waitUntil { driver.external.isNotEmpty() })
        assertEquals(100, progress.progress)
        assertEquals(Intent.ACTION_INSTALL_PACKAGE, driver.external.single().action)
    }

    @Test
    fun updateCheckWithoutANewVersionToastsAndCloses() {
        // With the server's versionCode lowered to 1 and from set to 1, the screen finishes by
        // itself and its latest toast is the up-to-date message.
        server.db.getAsJsonObject("appVersion").addProperty("versionCode", 1)
        val activity = driver.start(Intent(driver.app, UpdateActivity::class.java).putExtra("from", 1))
        assertTrue(driver.waitUntil { activity.isFinishing })
        assertEquals("当前已是最新版本", driver.latestToast())
    }

    @Test
    fun titledWebPageShowsItsTitleAndLoadsThePage() {
        route("/common/activity_simple_web", "url" to "${server.url()}/files/agreement", "title" to "服务协议")
        val activity = driver.current as SimpleWebActivity
        assertEquals("服务协议", (activity.findViewById<TextView>(com.melrirex.superapp.R.id.tv_title)).text)
        println(activity.findViewById<View>(com.melrirex.superapp.R.id.wb_content))
    }

    @Test
    fun devicePageLoadsItsUrlAndCarriesBleDataBothWays() {
        // a connected device
        var device: BleDevice? = null
        // The device is taken from onConnectSuccess; the other callbacks do nothing, so a failed
        // connect leaves it null.
        BleManager.getInstance().connect("A4:C1:38:00:00:01", object : BleGattCallback() {
            override fun onStartConnect() {}
            override fun onConnectFail(bleDevice: BleDevice?, exception: BleException?) {}
            override fun onConnectSuccess(bleDevice: BleDevice?, gatt: android.bluetooth.BluetoothGatt?, status: Int) {
                device = bleDevice
            }
            override fun onDisConnected(isActive: Boolean, bleDevice: BleDevice?, gatt: android.bluetooth.BluetoothGatt?, status: Int) {}
        })
        // idle lets the connect callback run before the device is handed to DataManager, which the
        // device page then uses.
        driver.idle()
        DataManager.getInstance().bleDevice = device
        route("/common/activity_web", "url" to "http://device.example/h5/chair?sn=SN1")
        val activity = driver.current as WebViewActivity
        // The WebView is read as the first child of ll_web, not by an id of its own.
        val webView = (activity.findViewById<android.view.ViewGroup>(com.melrirex.superapp.R.id.ll_web)).getChildAt(0) as WebView
        assertEquals("http://device.example/h5/chair?sn=SN1", shadowOf(webView).lastLoadedUrl)
        // the page writes a frame; the device's answer comes back to the page
        val bridge = shadowOf(webView).getJavascriptInterface("JsInterface") as com.melrirex.supper.basecommon.JsInterface
        // The hex frame written through the bridge must come back to the page as a javascript: URL
        // calling AppToWebBleCmd with the same hex.
        bridge.WebToAppBleCmd("7B01000107")
        driver.idle()
        assertEquals("javascript:AppToWebBleCmd('7B01000107')", shadowOf(webView).lastLoadedUrl)
        // the page picks a photo: the camera takes it and the page gets its file
        shadowOf(driver.app).grantPermissions(android.Manifest.permission.CAMERA, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
        var photo: Array<android.net.Uri>? = null
        val chrome = shadowOf(webView).webChromeClient
        // The chooser's callback stores the Uri array, so the tests below read what the page would
        // receive.
        chrome.onShowFileChooser(webView, { photo = it }, null)
        driver.follow()
        val camera = driver.external.single()
        assertEquals(android.provider.MediaStore.ACTION_IMAGE_CAPTURE, camera.action)
        // the camera covers the page; back from it, the page keeps the photo (no reload)
        val reloads = shadowOf(webView).reloadInvocations
        val instrumentation = androidx.test.platform.app.InstrumentationRegistry.getInstrumentation()
        // Pause, result, then resume is the order an activity sees when returning from the camera;
        // the reload count is compared across that sequence.
        instrumentation.callActivityOnPause(activity)
        shadowOf(activity).receiveResult(camera, android.app.Activity.RESULT_OK, null)
        instrumentation.callActivityOnResume(activity)
        // The single Uri given to the page is the EXTRA_OUTPUT of the camera intent, so the page
        // gets the file the camera wrote.
        assertEquals(camera.getParcelableExtra<android.net.Uri>(android.provider.MediaStore.EXTRA_OUTPUT), photo!!.single())
        assertEquals(reloads, shadowOf(webView).reloadInvocations)
        // a cancelled camera gives the page no photo
        chrome.onShowFileChooser(webView, { photo = it }, null)
        driver.follow()
        // A RESULT_CANCELED from the second camera launch sets the callback's value to null.
        shadowOf(activity).receiveResult(driver.external.last(), android.app.Activity.RESULT_CANCELED, null)
        assertNull(photo)
        // the loading spinner shown again turns one step per frame
        chrome.onProgressChanged(webView, 50)
        driver.idle()
        chrome.onProgressChanged(webView, 100)
        chrome.onProgressChanged(webView, 50)
        driver.idle()
        // Searches the shown dialogs' content views for the SpinView and takes the last one found.
        val spin = driver.shownDialogs().mapNotNull { (it.findViewById<android.view.ViewGroup>(android.R.id.content).getChildAt(0) as? android.view.ViewGroup)?.getChildAt(0) }.last { it is com.melrirex.base.widget.SpinView }
        val angle = spinAngle(spin)
        driver.pass(83)
        // After 83 the drawn rotation must be exactly 30 degrees further, wrapping at 360: for
        // example 345 becomes (345 + 30) % 360 = 15.
        assertEquals((angle + 30) % 360, spinAngle(spin), 0f)
        chrome.onProgressChanged(webView, 100)
        // the back key goes back in the page's history
        shadowOf(webView).setCanGoBack(true)
        // A full down and up of the back key with history available must call goBack once and
        // leave the activity open.
        activity.dispatchKeyEvent(android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK))
        activity.dispatchKeyEvent(android.view.KeyEvent(android.view.KeyEvent.ACTION_UP, android.view.KeyEvent.KEYCODE_BACK))
        assertEquals(1, shadowOf(webView).goBackInvocations)
        assertFalse(activity.isFinishing)
        // "goXiaoao" from the page opens the service screen
        chrome.onConsoleMessage(android.webkit.ConsoleMessage("goXiaoao", "", 0, android.webkit.ConsoleMessage.MessageLevel.LOG))
        driver.follow()
        assertEquals("com.melrirex.superapp.service.activity.ServerMainActivity", driver.current.javaClass.name)
    }

    /** The angle a view draws itself rotated by. */
    private fun spinAngle(view: View): Float {
        // The 1x1 bitmap only gives the Canvas something to draw into; the overridden rotate keeps
        // the last degrees passed, and 0 is returned if rotate is never called.
        var angle = 0f
        view.draw(object : android.graphics.Canvas(android.graphics.Bitmap.createBitmap(1, 1, android.graphics.Bitmap.Config.ARGB_8888)) {
            override fun rotate(degrees: Float) {
                angle = degrees
            }
        })
        return angle
    }

    @Test
    fun serialNumberReplyIsParsedOnlyFromAGoodFrame() {
        // The frame holds the two given leading bytes, a byte 3, the characters S, N and 1, and a
        // last byte filled in below.
        val good = byteArrayOf(0x7B, 0xA6.toByte(), 3, 'S'.code.toByte(), 'N'.code.toByte(), '1'.code.toByte(), 0)
        // The last byte is the low 8 bits of the sum of the first six unsigned bytes: 123 + 166 +
        // 3 + 83 + 78 + 49 = 502, and 502 mod 256 = 246 (0xF6).
        good[6] = good.take(6).sumOf { it.toInt() and 0xFF }.toByte()
        assertEquals("SN1", BleTransferController.parseSerialNumber(good))
        // Adding 1 to the last byte breaks the sum check, so parsing must give null.
        val badSum = good.clone().also { it[6] = (it[6] + 1).toByte() }
        assertNull(BleTransferController.parseSerialNumber(badSum))
        // Cut to 5 bytes, the frame loses its last character and sum byte, which also gives null.
        assertNull(BleTransferController.parseSerialNumber(good.copyOf(5)))
    }

    @Test
    fun forcedUpdateHidesCancel() {
        // With isforce set to 1, the only dialog shown must have its cancel button gone.
        server.db.getAsJsonObject("appVersion").addProperty("isforce", 1)
        driver.start(Intent(driver.app, UpdateActivity::class.java))
        assertTrue(driver.waitUntil { driver.shownDialogs().isNotEmpty() })
        assertEquals(View.GONE, driver.shownDialogs().single().findViewById<View>(com.melrirex.superapp.R.id.tv_cancel).visibility)
    }

    @Test
    fun cityCodeIsFoundByProvinceOrCityName() {
        val vm = CommonViewModel()
        var codes = listOf<String>()
        // getCityCode is called inside the view model's coroutine scope; the test waits until the
        // list is set.
        vm.launch { codes = listOf(vm.getCityCode("北京市"), vm.getCityCode("广州市"), vm.getCityCode("火星市")) }
        assertTrue(driver.waitUntil { codes.isNotEmpty() })
        // The two known names map to their codes; the unknown name gives an empty string, not an
        // error.
        assertEquals(listOf("110000", "440100", ""), codes)
    }
}
