/*
 * Drives the signed-in main screen through its flows against seeded server data: tabs, home's
 * device list, device pages, offline and reconnect dialogs, edit mode, and the add-device and
 * search screens. Views are found by id name through driver, and list rows by adapter position.
 * The server's tables are read as JsonObject lists so a test can check what the app changed.
 * Bluetooth devices in range are listed in the superapp.ble.devices property; tearDown clears it
 * so one test's list does not reach the next.
 */
package com.melrirex.main

import android.Manifest
import android.bluetooth.BluetoothAdapter
import android.content.Intent
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.webkit.ConsoleMessage
import android.webkit.WebView
import android.widget.TextView
import androidx.appcompat.widget.SearchView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.chad.library.adapter.base.BaseQuickAdapter
import com.google.android.material.tabs.TabLayout
import com.google.gson.JsonObject
import com.melrirex.AppTest
import com.melrirex.superApp.main.R
import com.melrirex.superApp.main.activity.DeviceTypeActivity
import com.melrirex.superApp.main.activity.MainActivity
import com.melrirex.superApp.user.activity.LoginActivity
import com.melrirex.superApp.user.UserInfoManager
import com.melrirex.supper.basecommon.activity.WebViewActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

class MainTest : AppTest() {
    @Before
    fun setUp() {
        // Version 1 on the server is the baseline here; the first test raises it to 2 to make the
        // home tab show its update notice.
        server.db.getAsJsonObject("appVersion").addProperty("versionCode", 1)
        signIn()
        // the person allows what the app asks for
        shadowOf(driver.app).grantPermissions(
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.BLUETOOTH,
            Manifest.permission.BLUETOOTH_ADMIN, Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.CAMERA
        )
    }

    private fun list(id: String) = driver.view(id) as RecyclerView

    /**
     * findViewHolderForAdapterPosition is null for a row that is not laid out, so !! fails the
     * test at once.
     */
    private fun row(id: String, position: Int): View = list(id).findViewHolderForAdapterPosition(position)!!.itemView

    /** A long press on a device: edit mode with it selected. */
    private fun select(position: Int) {
        row("rv_device", position).performLongClick()
        driver.idle()
    }

    private fun text(view: View, id: Int) = view.findViewById<TextView>(id).text.toString()

    private fun home(): MainActivity {
        driver.launch()
        // Waiting for rows means the device list request has answered, so callers can index rows
        // straight away.
        assertTrue(driver.waitUntil { (list("rv_device").adapter?.itemCount ?: 0) > 0 })
        return driver.current as MainActivity
    }

    /**
     * The device page's WebView is read as the first child of ll_web, and lastLoadedUrl is the
     * address it opened.
     */
    private fun webUrl() = shadowOf((driver.current.findViewById<ViewGroup>(R.id.ll_web)).getChildAt(0) as WebView).lastLoadedUrl

    private fun userDevices() = server.table("userDevices").map { it as JsonObject }

    private fun device(sn: String) = userDevices().first { it["sn"].asString == sn }

    @After
    fun tearDown() {
        System.clearProperty("superapp.ble.devices")
    }

    @Test
    fun savedTokenOpensTheMainScreenWhoseFiveTabsOpenTheirFragmentsAndDoubleBackExits() {
        // a newer version: the home tab shows its notice
        server.db.getAsJsonObject("appVersion").addProperty("versionCode", 2)
        val main = home()
        assertTrue(driver.waitUntil { driver.shownDialogs().any { it.findViewById<View>(R.id.tv_update_content) != null } })
        val tabs = driver.view("tab_layout") as TabLayout
        val names = listOf("HomeFragment", "InfoFragment", "ShopFragment", "SecenesMainFragment", "UserFragment")
        // Walking from the last tab down makes each select a change away from the tab shown,
        // starting from tab 0.
        for (i in names.indices.reversed()) {
            tabs.getTabAt(i)!!.select()
            driver.idle()
            assertEquals(i, (driver.view("vp_main") as ViewPager).currentItem)
            // Exactly one fragment is resumed per tab; single fails if there are none or several.
            assertEquals(names[i], main.supportFragmentManager.fragments.single { it.isResumed }.javaClass.simpleName)
        }
        // the user tab's after-sales entry opens the service screen
        tabs.getTabAt(4)!!.select()
        driver.tap("tv_shouhou")
        assertEquals("ServerMainActivity", driver.current.javaClass.simpleName)
        driver.back()
        // onKeyUp is called directly with a null event: the first back leaves the activity
        // running, and the second finishes it.
        main.onKeyUp(KeyEvent.KEYCODE_BACK, null)
        assertFalse(main.isFinishing)
        main.onKeyUp(KeyEvent.KEYCODE_BACK, null)
        assertTrue(main.isFinishing)
    }

    @Test
    fun homeListsMyDevicesWithTheirCountAndTheSentenceOfTheDay() {
        home()
        // The count in brackets and the three names, in the server's order, come from the
        // signed-in user's devices.
        assertEquals("(3)", (driver.view("tv_device_num") as TextView).text)
        assertEquals(listOf("客厅按摩椅", "卧室按摩垫", "书房按摩枕"), (0..2).map { text(row("rv_device", it), R.id.tv_name) })
        val sentences = server.table("sentences").map { (it as JsonObject).get("content").asString }
        // The sentence shown may be any row of the sentences table; the test only requires it to
        // be one of them.
        assertTrue(driver.waitUntil { (driver.view("tv_home_tip") as TextView).text in sentences })
    }

    @Test
    fun screensOfTheUserTabShowTheirTitles() {
        home()
        (driver.view("tab_layout") as TabLayout).getTabAt(4)!!.select()
        // Waiting for UserInfoManager to hold the user ensures the user tab has loaded before its
        // entries are tapped.
        assertTrue(driver.waitUntil { UserInfoManager.getUserInfo() != null })
        // Each entry opens a screen whose tv_title shows the given title, and back returns to the
        // tab before the next entry.
        for ((entry, title) in listOf("tv_setting" to "设置", "messageIv" to "消息", "iv_avatar" to "个人信息")) {
            driver.tap(entry)
            assertEquals(title, (driver.view("tv_title") as TextView).text)
            driver.back()
        }
    }

    @Test
    fun loggingOutInTheProfileTurnsBackToHomeWhichOffersTheLogin() {
        val main = home()
        (driver.view("tab_layout") as TabLayout).getTabAt(4)!!.select()
        assertTrue(driver.waitUntil { UserInfoManager.getUserInfo() != null })
        driver.tap("iv_avatar")
        driver.tap("tv_logout")
        // After logout the pager is back on tab 0 and home hides its device list, leaving tv_login
        // to open LoginActivity.
        assertEquals(0, (driver.view("vp_main") as ViewPager).currentItem)
        val homeView = main.supportFragmentManager.fragments[0].requireView()
        assertEquals(View.GONE, homeView.findViewById<View>(R.id.rv_device).visibility)
        homeView.findViewById<View>(R.id.tv_login).performClick()
        driver.follow()
        assertTrue(driver.current is LoginActivity)
    }

    @Test
    fun anOnlineWifiDeviceOpensItsPageWhoseGoCloseReturnsToTheMainScreen() {
        home()
        row("rv_device", 0).performClick()
        assertTrue(driver.waitUntil { driver.current is WebViewActivity })
        // The URL carries user id, type code, serial number, token and, for this Wi-Fi device,
        // deviceName as query parameters.
        assertEquals("http://h5.example/chair/a1?userid=1001&typecode=MC-A1&sn=SN20240001&token=tk-1001&deviceName=客厅按摩椅", webUrl())
        // the page writes goClose to its console
        val page = driver.current
        val webView = (page.findViewById<ViewGroup>(R.id.ll_web)).getChildAt(0) as WebView
        // The console message is fed straight into the WebView's chrome client, without loading
        // any script.
        shadowOf(webView).webChromeClient.onConsoleMessage(ConsoleMessage("goClose", "", 1, ConsoleMessage.MessageLevel.LOG))
        driver.follow()
        assertTrue(page.isDestroyed)
        assertTrue(driver.current is MainActivity)
    }

    @Test
    fun anOfflineWifiDeviceOffersToSetItUpAgain() {
        // Only the chair's serial is marked offline in the devices table; the other rows keep
        // their seeded state.
        server.table("devices").map { it as JsonObject }.first { it["sn"].asString == "SN20240001" }.addProperty("online", false)
        home()
        // the offline qrcode pillow only says so, before and after the chair's dialog
        val offline = driver.app.getString(R.string.device_offline)
        row("rv_device", 2).performClick()
        assertTrue(driver.waitUntil { driver.latestToast() == offline })
        row("rv_device", 0).performClick()
        assertTrue(driver.waitUntil { driver.shownDialogs().isNotEmpty() })
        driver.tap("tv_cancel")
        // Clears Robolectric's recorded toasts so the second round has to show the offline toast
        // again.
        ShadowToast.reset()
        row("rv_device", 2).performClick()
        assertTrue(driver.waitUntil { driver.latestToast() == offline })
        // Having shown the chair's dialog earlier must not make the pillow show one.
        assertTrue(driver.shownDialogs().isEmpty())
        row("rv_device", 0).performClick()
        assertTrue(driver.waitUntil { driver.shownDialogs().isNotEmpty() })
        driver.tap("tv_reconnect")
        assertEquals("WifiNetActivity", driver.current.javaClass.simpleName)
        assertEquals("OGAWATECH-WIFI", driver.current.intent.getStringExtra("wifiRules"))
    }

    @Test
    fun aBleDeviceOpensItsPageAfterTheSerialNumberHandshakeAndTheBluetoothOffClosesIt() {
        // the mat was bound over Bluetooth; it is in range
        device("SN20240002").addProperty("androidUuid", "A4:C1:38:00:00:01")
        // The property lists one device in three |-separated fields: a type name, the same address
        // just bound to the mat, and the mat's serial.
        System.setProperty("superapp.ble.devices", "MC-BLE01|A4:C1:38:00:00:01|SN20240002")
        home()
        row("rv_device", 1).performClick()
        // the permission check, the connection 800 ms later and the serial-number polls every 3 s
        assertTrue(driver.waitUntil { driver.pass(200); driver.current is WebViewActivity })
        // Unlike the Wi-Fi page, this URL has no deviceName parameter.
        assertEquals("http://h5.example/pillow/b1?userid=1001&typecode=MC-B1&sn=SN20240002&token=tk-1001", webUrl())
        val page = driver.current
        driver.app.sendBroadcast(Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF))
        driver.follow()
        assertTrue(page.isDestroyed)
    }

    @Test
    fun theBleReconnectDialogReconnectsTheDeviceItIsShownFor() {
        // the pillow is a Bluetooth device bound without an address; the mat is out of range at first
        device("SN20240003").addProperty("typeCode", "MC-B1")
        device("SN20240002").addProperty("androidUuid", "A4:C1:38:00:00:01")
        System.setProperty("superapp.ble.devices", "")
        // The Bluetooth reconnect dialog is recognised by tv_hand_reconnect, the button
        // ReconnectionBleDialog binds for manual reconnect.
        val reconnect = { driver.shownDialogs().any { it.findViewById<View>(R.id.tv_hand_reconnect) != null } }
        home()
        row("rv_device", 2).performClick()
        assertTrue(driver.waitUntil(condition = reconnect))
        driver.tap("tv_cancel")
        // Cancelling the pillow's dialog first means the next dialog belongs to the mat.
        row("rv_device", 1).performClick()
        assertTrue(driver.waitUntil { driver.pass(200); reconnect() })
        System.setProperty("superapp.ble.devices", "MC-BLE01|A4:C1:38:00:00:01|SN20240002")
        // With the mat now in range, reconnect must open the mat's page. This proves the dialog
        // reconnects the device it was shown for and not the pillow.
        driver.tap("tv_reconnect")
        assertTrue(driver.waitUntil { driver.pass(200); driver.current is WebViewActivity })
        assertTrue(webUrl()!!.contains("&sn=SN20240002&"))
    }

    @Test
    fun editModeRenamesSharesAndDeletesTheSelectedDevice() {
        home()
        select(0)
        assertEquals(View.GONE, driver.view("tab_layout").visibility)
        driver.tap("tv_rename")
        driver.type("et_device_name", "卧室按摩椅")
        driver.tap("tv_confirm")
        assertTrue(driver.waitUntil { text(row("rv_device", 0), R.id.tv_name) == "卧室按摩椅" })
        // The new name is checked both in the list row and in the server's userDevices row.
        assertEquals("卧室按摩椅", userDevices()[0]["name"].asString)
        assertEquals(View.VISIBLE, driver.view("tab_layout").visibility)

        select(0)
        driver.tap("tv_share")
        // Share opens DeviceShareActivity with the selected row's serial as the sn extra.
        assertEquals("DeviceShareActivity:SN20240001", driver.current.javaClass.simpleName + ":" + driver.current.intent.getStringExtra("sn"))
        driver.back()

        select(1)
        driver.tap("tv_delete")
        assertEquals("确定删除1个设备吗？", (driver.view("tv_content") as TextView).text)
        driver.tap("tv_confirm")
        assertTrue(driver.waitUntil { list("rv_device").adapter!!.itemCount == 2 })
        // Only the user's own rows, those without fromUserId, are compared, so deleting row 1
        // leaves the first and third serials.
        assertEquals(listOf("SN20240001", "SN20240003"), userDevices().filter { it["userId"].asString == "1001" && !it.has("fromUserId") }.map { it["sn"].asString })
    }

    @Test
    fun addingADeviceGoesFromACategoryToATypeToItsSetupScreen() {
        home()
        driver.tap("iv_add")
        assertTrue(driver.current is DeviceTypeActivity)
        val started = mutableListOf<String>()
        // Each pair is a category index and its expected type count; for example, category 0 has 3
        // types.
        for ((category, count) in listOf(3, 1, 2).withIndex()) {
            // The three categories are awaited again each round before the next category is
            // tapped.
            assertTrue(driver.waitUntil { (list("rlv_type").adapter?.itemCount ?: 0) == 3 })
            row("rlv_type", category).findViewById<View>(R.id.tv_device_category).performClick()
            driver.idle()
            // This is a lambda, so every call looks up the fragment resumed at that moment and its
            // type list.
            val types = { (driver.current as DeviceTypeActivity).supportFragmentManager.fragments.single { it.isResumed }.requireView().findViewById<RecyclerView>(R.id.rlv_type_list) }
            assertTrue(driver.waitUntil { (types().adapter?.itemCount ?: 0) == count })
            for (type in 0 until count) {
                types().findViewHolderForAdapterPosition(type)!!.itemView.performClick()
                // the screen asked for (the permission check answers on another thread)
                val intent = (0..250).firstNotNullOf {
                    driver.idle()
                    val shadow = shadowOf(driver.current)
                    shadow.nextStartedActivityForResult?.intent?.also { shadow.nextStartedActivity } ?: run { Thread.sleep(20); null }
                }
                // Each entry is the class's simple name plus its netMethod extra, which prints as
                // null when absent.
                started += intent.component!!.className.substringAfterLast('.') + ":" + intent.getStringExtra("netMethod")
            }
        }
        assertEquals(listOf("WifiNetActivity:wifi", "WifiNetActivity:espbluetooth", "WifiNetActivity:wifi", "QrCodeConnectActivity:null",
            "QrCodeConnectActivity:null", "BleScanActivity:null"), started)
    }

    @Test
    fun searchFindsDeviceTypesByNameOrShowsTheEmptyView() {
        home()
        driver.tap("iv_add")
        driver.tap("tv_search")
        val search = driver.view("sv_device") as SearchView
        val results = list("rlv_search_device")
        // typed, not submitted: one request, whose answer no later one can overtake
        search.setQuery("按摩椅", false)
        assertTrue(driver.waitUntil { results.adapter!!.itemCount == 3 })
        assertEquals("按摩椅 A1", text(row("rlv_search_device", 0), R.id.tv_type_name))
        // Submitting a query with no match must empty the data and show the adapter's empty
        // layout.
        search.setQuery("冰箱", true)
        assertTrue(driver.waitUntil { (results.adapter as BaseQuickAdapter<*, *>).data.isEmpty() })
        assertEquals(View.VISIBLE, (results.adapter as BaseQuickAdapter<*, *>).emptyLayout!!.visibility)
    }
}
