/*
 * Robolectric tests of the scenes tab and the screens it opens: device sharing, offline shops,
 * firmware updates, health articles and the map pick. TabHost resolves the tab fragment from its
 * ARouter route, so tests can start it like any activity. Small helpers on the inherited driver
 * open the tab, poll for conditions, read adapter data and rows, and find stored devices in the
 * fake server's tables. setUp signs in, gives location privacy consent and grants location
 * permission before every test, so location-based screens can get a fix. Each test drives the UI
 * and then checks both the screen and the server's stored rows.
 */
package com.melrirex.scenes

import android.Manifest
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.launcher.ARouter
import com.chad.library.adapter.base.BaseQuickAdapter
import com.google.gson.JsonObject
import com.melrirex.superapp.info.activity.InfoDetailActivity
import com.melrirex.AppTest
import com.melrirex.scenes.activity.DeviceShareManagerActivity
import com.melrirex.scenes.activity.DeviceShareUserListActivity
import com.melrirex.scenes.activity.DeviceUpdateListActivity
import com.melrirex.scenes.activity.HealthyKnowledgeListActivity
import com.melrirex.scenes.activity.ShopListActivity
import com.melrirex.scenes.bean.GetHealthKnowledgeResponse
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.tencent.map.geolocation.TencentLocationManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Shadows.shadowOf

/** The scenes tab, built from its route as MainActivity builds it. */
class TabHost : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // ARouter's navigation() with no context returns a new instance for a fragment route; the
        // cast fails at once if the route resolves to anything else.
        val tab = ARouter.getInstance().build("/scenes/fragment/main").navigation() as Fragment
        // commitNow adds the fragment synchronously, so its views exist as soon as the activity is
        // started and can be looked up right away.
        supportFragmentManager.beginTransaction().add(android.R.id.content, tab).commitNow()
    }
}

/** JOBS S1 to S6. */
class ScenesTest : AppTest() {
    @Before
    fun setUp() {
        signIn()
        // Consent is given before any screen uses the location manager; the map test in the
        // service tests shows that without it no fix arrives.
        TencentLocationManager.setUserAgreePrivacy(true)
        shadowOf(driver.app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
    }

    private fun tab(entry: String? = null) {
        driver.start(Intent(driver.app, TabHost::class.java))
        // A null entry leaves the bare tab shown; otherwise the entry with that id is tapped to
        // open its screen.
        entry?.let { driver.tap(it) }
    }

    /**
     * Lets 200 ms pass before each check so queued work and server answers can land, and fails the
     * test if waitUntil gives up.
     */
    private fun until(condition: () -> Boolean) = assertTrue(driver.waitUntil { driver.pass(200); condition() })

    /**
     * Reads the BaseQuickAdapter's backing list rather than laid-out rows, so sizes count
     * everything loaded, including rows off screen.
     */
    private fun data(list: String) = ((driver.view(list) as RecyclerView).adapter as BaseQuickAdapter<*, *>).data

    /** A row of a list, or a view in it. */
    private fun row(list: String, position: Int, idName: String? = null): View {
        // A short pass first lets a pending layout bind rows; findViewHolderForAdapterPosition
        // gives null for an unbound row and the !! then fails the test.
        driver.pass(50)
        val item = (driver.view(list) as RecyclerView).findViewHolderForAdapterPosition(position)!!.itemView
        // The id is looked up by name at run time, so views from any module's resources can be
        // named as plain strings.
        return if (idName == null) item else item.findViewById(driver.app.resources.getIdentifier(idName, "id", driver.app.packageName))
    }

    private fun text(view: View) = (view as TextView).text.toString()

    private fun text(idName: String) = text(driver.view(idName))

    /**
     * first throws when no stored device has that serial, which fails the test.
     */
    private fun device(sn: String) = server.table("userDevices").map { it.asJsonObject }.first { it["sn"].asString == sn }

    @Test
    fun scenesTabOpensTheScenesScreens() {
        tab()
        mapOf(
            "tv_device_share" to DeviceShareManagerActivity::class.java, "tv_shop" to ShopListActivity::class.java,
            "tv_device_update" to DeviceUpdateListActivity::class.java, "tv_health" to HealthyKnowledgeListActivity::class.java
        ).forEach { (entry, screen) ->
            driver.view(entry).performClick()
            // nextStartedActivity removes the intent it returns, so each loop step sees only the
            // start caused by its own click.
            assertEquals(screen.name, shadowOf(driver.app).nextStartedActivity.component!!.className)
        }
    }

    @Test
    fun healthKnowledgeLoadsPageByPage() {
        tab("tv_health")
        until { data("healthRv").size == 10 }
        (driver.view("healthSrf") as SmartRefreshLayout).autoLoadMore()
        // The first page holds 10 articles and autoLoadMore asks for the next, so 12 in all means
        // the second page added 2 after them.
        until { data("healthRv").size == 12 }
        // The last item must be the second page's final article, showing pages are appended and
        // don't replace the list.
        assertEquals("老人按摩的注意事项", (data("healthRv").last() as GetHealthKnowledgeResponse.HealthBean).title)
        // an article opens in the article screen
        val first = (data("healthRv").first() as GetHealthKnowledgeResponse.HealthBean).title
        row("healthRv", 0).performClick()
        // Both the screen change and a filled title are awaited, since the article's content
        // arrives after its screen appears.
        until { driver.current is InfoDetailActivity && text("tv_title").isNotEmpty() }
        assertEquals(first, text("tv_title"))
    }

    @Test
    fun offlineShopsOfMyCityOrAPickedRegionAndCopyAnAddress() {
        // Set only for this test and cleared in finally, so later tests never see it even when an
        // assertion fails.
        System.setProperty("superapp.location", "23.1320,113.3270")
        try {
            // each pick loads the list again; a pick waits for the one before, whose answer would
            // otherwise land last
            val loads = { server.log.count { it.startsWith("GET /api/commonApp/v1/shop/list") } }
            tab("tv_shop")
            // the located city loads it as its code, then as a city picked by name
            until { loads() == 2 && data("shopListRv").size == 1 && text("dingweiCityTv") == "广州市" }
            // the city picker opens on the located city
            driver.tap("chooseCityLL")
            driver.tap("tv_confirm")
            // Confirming the picker without turning it keeps the located city, yet it still
            // triggers a third load.
            assertEquals("广州市", text("cityTv"))
            until { loads() == 3 }
            driver.tap("chooseProvinceLL")
            driver.tap("tv_confirm")
            // The province pick widens the list to 3 shops and the city label falls back to its
            // placeholder.
            until { data("shopListRv").size == 3 }
            assertEquals("--", text("cityTv"))
            // The copy button of the third row puts that shop's address on the clipboard and shows
            // a toast.
            row("shopListRv", 2, "copyTv").performClick()
            val clipboard = driver.app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            assertEquals("广州市天河区天河路208号", clipboard.primaryClip!!.getItemAt(0).text)
            assertEquals("地址复制成功", driver.latestToast())
        } finally {
            System.clearProperty("superapp.location")
        }
    }

    @Test
    fun mapPickListsPlacesNearMeSearchesAndReturnsTheAddress() {
        tab()
        // Starting the route with an activity and request code opens the map for a result, so its
        // setResult is recorded on its shadow.
        ARouter.getInstance().build("/scenes/health/activity/locationmap").navigation(driver.current, 1001)
        driver.follow()
        until { data("shopListRv").isNotEmpty() && text("cityNameTv") == "深圳市" }
        driver.type("et_search", "海岸")
        // Typing in the search box narrows the nearby places to the single match.
        until { data("shopListRv").size == 1 }
        row("shopListRv", 0).performClick()
        // The map screen is kept before confirming, because it finishes on the tap while its
        // shadow still holds the result code and intent.
        val map = driver.current
        driver.tap("tv_right")
        assertEquals(2001, shadowOf(map).resultCode)
        val result = shadowOf(map).resultIntent
        assertEquals("南山区", result.getStringExtra("district"))
        assertEquals("文心五路33号海岸城购物中心", result.getStringExtra("address"))
    }

    @Test
    fun shareMyDeviceToAUserAndTurnTheirAccessOff() {
        tab("tv_device_share")
        until { data("deviceShareRv").size == 3 }
        // Before the share the first device's info line counts no users.
        assertEquals("已分享 0 人", text(row("deviceShareRv", 0, "infoTv")))
        row("deviceShareRv", 0).performClick()
        driver.follow()
        driver.tap("iv_right")
        driver.type("phoneEt", "13800000002")
        driver.tap("querySarebt")
        // A successful share moves on to the user list screen.
        until { driver.current is DeviceShareUserListActivity }
        assertEquals("分享成功", driver.latestToast())
        driver.back()
        // Going back reloads the device list, and the first row's count reaches one.
        until { text(row("deviceShareRv", 0, "infoTv")) == "已分享 1 人" }
        row("deviceShareRv", 0).performClick()
        driver.follow()
        assertEquals("小红", text(row("deviceShareRv", 0, "nameTv")))
        assertEquals("已开启", text(row("deviceShareRv", 0, "bt")))
        row("deviceShareRv", 0, "bt").performClick()
        until { text(row("deviceShareRv", 0, "bt")) == "已关闭" }
        // Turning the switch off writes deviceStatus 0 to the last userDevices row, where the
        // share was stored.
        assertEquals(0, server.table("userDevices").last().asJsonObject["deviceStatus"].asInt)
    }

    @Test
    fun sharingNeedsThePhoneNumberOfARegisteredUser() {
        val devices = server.table("userDevices").size()
        // The share form is opened straight through its route with the device serial as an extra,
        // skipping the lists.
        ARouter.getInstance().build("/scenes/deviceshare/activity/deviceshare").withString("sn", "SN20240001").navigation()
        driver.follow()
        driver.tap("querySarebt")
        assertEquals("请输入手机号", driver.latestToast())
        driver.type("phoneEt", "13900000000")
        driver.tap("querySarebt")
        until { driver.latestToast() == "该手机号未注册" }
        // With an unregistered number the form stays open and no userDevices row is added.
        assertFalse(driver.current.isFinishing)
        assertEquals(devices, server.table("userDevices").size())
    }

    @Test
    fun firmwareUpdateRunsUntilSuccess() {
        tab("tv_device_update")
        until { data("deviceupdateRv").size == 2 }
        // The first row shows the device's current version and the version offered to it.
        assertEquals("1.0.0 → 1.1.0", text(row("deviceupdateRv", 0, "infoTv")))
        row("deviceupdateRv", 0).performClick()
        driver.follow()
        assertEquals("客厅按摩椅", text("nameTv"))
        driver.tap("startUpdateBt")
        until { driver.current is DeviceUpdateListActivity }
        assertEquals("升级成功", driver.latestToast())
        // After success the updated device leaves the list and the server stores its new version.
        until { data("deviceupdateRv").size == 1 }
        assertEquals("1.1.0", device("SN20240001")["version"].asString)
    }

    @Test
    fun firmwareUpdateThatFailsStaysOffered() {
        tab("tv_device_update")
        until { data("deviceupdateRv").size == 2 }
        row("deviceupdateRv", 1).performClick()
        driver.follow()
        driver.tap("startUpdateBt")
        until { driver.current is DeviceUpdateListActivity }
        assertEquals("升级失败", driver.latestToast())
        // A failed update leaves both rows offered and the device's stored version unchanged.
        until { data("deviceupdateRv").size == 2 }
        assertEquals("2.0.0", device("SN20240002")["version"].asString)
    }
}
