/*
 * Robolectric tests of the after-sales service screens: the entry screen, the install, move and
 * repair order forms, the my-orders list with its status tabs, the order detail with rating and
 * deletion, and the hotline dialog. Helpers open the screen by route, fill and submit the fields
 * every form shares, select a ViewPager tab of the order list and wait for its rows, rotate
 * screens, and turn NumberPicker wheels through reflection. Tests drive the UI through the
 * inherited driver and then check the rows in the fake server's serviceOrders table. Some tests
 * edit those rows before opening a screen to set up an order state.
 */
package com.melrirex.service

import android.Manifest
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.NumberPicker
import android.widget.RatingBar
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.alibaba.android.arouter.launcher.ARouter
import com.google.gson.JsonObject
import com.melrirex.AppTest
import com.melrirex.base.utils.AppUtil
import com.melrirex.scenes.activity.LocationMapActivity
import com.melrirex.superapp.R
import com.melrirex.superapp.service.activity.OrderListActivity
import com.melrirex.superapp.service.activity.ServerMainActivity
import com.melrirex.superapp.service.adapter.OrderListAdapter
import com.melrirex.supper.basecommon.util.setUserToken
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.constant.RefreshState
import com.tencent.map.geolocation.TencentLocationManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class ServiceTest : AppTest() {
    @Before
    fun setUp() {
        signIn()
    }

    /** The service screen, as the user tab's after-sales entry opens it. */
    private fun openService() {
        ARouter.getInstance().build("/service/activity/common").navigation()
        driver.follow()
    }

    private fun text(id: String) = (driver.view(id) as TextView).text.toString()

    /**
     * Returns the stored JsonObject itself, not a copy, so edits to it change the table; first
     * fails the test if no order has that id.
     */
    private fun order(id: Int) = server.table("serviceOrders").map { it as JsonObject }.first { it["id"].asInt == id }

    /** The form's fields that every order has; the region from its picker unless [region] is false. */
    private fun fill(phone: String = "13800000001", region: Boolean = true) {
        driver.type("et_contact", "小明")
        driver.type("et_phone", phone)
        driver.type("et_type", "MC-A1")
        driver.tap("tv_order_time")
        // Opens the appointment picker and confirms the value it opens on.
        driver.tap("tv_confirm")
        if (region) {
            // The region entry is tapped again on each poll until a dialog is shown, and only then
            // confirmed.
            assertTrue(driver.waitUntil { driver.tap("tv_location"); driver.shownDialogs().isNotEmpty() })
            driver.tap("tv_confirm")
            driver.type("et_location_detail", "科技园1号")
        }
    }

    /** Submits the form and returns the order the server stored. */
    private fun submit(): JsonObject {
        // The form is kept before the tap so its finishing can be awaited after the driver's
        // current screen moves on.
        val form = driver.current
        driver.tap("tv_commit")
        assertTrue(driver.waitUntil { form.isFinishing })
        assertEquals("提交成功", driver.latestToast())
        // The new order is taken to be the last row in serviceOrders.
        return server.table("serviceOrders").last() as JsonObject
    }

    /** The list of a tab of my orders, once it has loaded [rows] rows. */
    private fun tab(index: Int, rows: Int): RecyclerView {
        val pager = driver.view("vp_orderList") as ViewPager
        pager.currentItem = index
        // Pager fragments are tagged android:switcher:<pager id>:<position>; setting currentItem
        // first makes the pager create that page so the lookup finds it.
        val page = (driver.current as FragmentActivity).supportFragmentManager.findFragmentByTag("android:switcher:${pager.id}:$index")!!
        val list = page.requireView().findViewById<RecyclerView>(R.id.rlv_order_list)
        // The wait is for an exact row count, so a list that loads more rows than expected never
        // passes.
        assertTrue(driver.waitUntil { driver.pass(100); list.adapter!!.itemCount == rows })
        return list
    }

    /** A rotation of the form or detail screen on top: its content is there once. */
    private fun rotate() {
        driver.recreate()
        // After recreation the content container must hold exactly one child; a restored fragment
        // plus a freshly added one would make two.
        assertEquals(1, (driver.view("fl_content") as ViewGroup).childCount)
    }

    /** Turns a wheel of the shown picker to [index], as a swipe ends (its listener hears it). */
    private fun turn(id: String, index: Int) {
        // NumberPicker's setValue calls this private method without notifying, while passing true
        // also calls the value-change listener, so dependent wheels are rebuilt as after a real
        // swipe.
        NumberPicker::class.java.getDeclaredMethod("setValueInternal", Int::class.java, Boolean::class.java)
            .apply { isAccessible = true }.invoke(driver.view(id), index, true)
    }

    private fun orderNos(list: RecyclerView) = (list.adapter as OrderListAdapter).data.map { it.orderNo }

    private fun tapRow(list: RecyclerView, action: Boolean = false) {
        driver.pass(100)
        // Only the first visible row is tapped; with action true its tv_action button is tapped
        // instead of the row.
        val row = list.getChildAt(0)
        (if (action) row.findViewById(R.id.tv_action) else row).performClick()
        driver.follow()
    }

    @Test
    fun serviceScreenOpensThroughItsRouteWithItsEntries() {
        openService()
        assertTrue(driver.current is ServerMainActivity)
        assertEquals("售后服务", text("tv_title"))
        // All five entries must be visible on the service screen.
        for (entry in listOf("tv_install", "tv_move", "tv_fix", "tv_my_order", "tv_hot_line")) {
            assertEquals(View.VISIBLE, driver.view(entry).visibility)
        }
    }

    @Test
    fun installOrderNeedsEveryFieldAndARightPhoneNumber() {
        openService()
        driver.tap("tv_install")
        // The form is rotated before anything is typed, checking its content is restored only
        // once.
        rotate()
        assertEquals("请填写工单信息", text("tv_tip"))
        driver.tap("tv_commit")
        assertEquals("请完善信息", driver.latestToast())
        // The first empty field, the contact, is marked as selected after the failed submit.
        assertTrue(driver.view("et_contact").isSelected)
        // With every field filled, the short phone number alone fails the phone check.
        fill(phone = "12345")
        driver.tap("tv_commit")
        assertEquals("请输入正确的手机号", driver.latestToast())
        driver.type("et_phone", "13800000001")
        // Clearing the detail brings the missing-info toast back, so the detail is required.
        driver.type("et_location_detail", "")
        driver.tap("tv_commit")
        assertEquals("请完善信息", driver.latestToast())
        driver.type("et_location_detail", "科技园1号")
        // The label is converted with AppUtil.dateToTime so it can be compared with the stored
        // timestamp.
        val appointment = AppUtil.dateToTime(text("tv_order_time"))
        val order = submit()
        assertEquals(0, order["serviceType"].asInt)
        // The stored address is the region path, a space, then the detail text.
        assertEquals("广东省/深圳市/南山区 科技园1号", order["address"].asString)
        assertEquals("小明", order["customerName"].asString)
        assertEquals(appointment, order["appointmentTime"].asLong)
    }

    @Test
    fun moveOrderTakesTheMapPickAndNeedsTheNewAddress() {
        shadowOf(driver.app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        openService()
        driver.tap("tv_move")
        // The region is left out here because the move form takes its area from the map pick.
        fill(region = false)
        // the map screen without a location fix (no consent yet) picks no area
        driver.tap("iv_location")
        assertTrue(driver.waitUntil { driver.current is LocationMapActivity })
        driver.tap("tv_right")
        // With no fix the returned region's three parts are empty, leaving only the two slashes
        // that join them.
        assertEquals("//", text("tv_location"))
        // with a fix, the first place near me
        TencentLocationManager.setUserAgreePrivacy(true)
        driver.tap("iv_location")
        assertTrue(driver.waitUntil { driver.current is LocationMapActivity })
        val places = driver.view("shopListRv") as RecyclerView
        // Waits for the first nearby place to be bound before tapping it.
        assertTrue(driver.waitUntil { driver.pass(100); places.findViewHolderForAdapterPosition(0) != null })
        places.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        driver.tap("tv_right")
        assertEquals("广东省/深圳市/南山区", text("tv_location"))
        driver.tap("tv_commit")
        assertEquals("请完善信息", driver.latestToast())
        driver.type("et_new_location", "北京市海淀区中关村3号")
        val order = submit()
        assertEquals(1, order["serviceType"].asInt)
        // The stored address joins the area from the map and the picked place's name with a space.
        assertEquals("广东省/深圳市/南山区 深南大道科技园站科技园地铁站", order["address"].asString)
        assertEquals("北京市海淀区中关村3号", order["newAddress"].asString)
    }

    @Test
    fun fixOrderNeedsTheSerialNumberAndSendsTheBuyDate() {
        openService()
        driver.tap("tv_fix")
        fill()
        driver.tap("tv_commit")
        assertEquals("请完善信息", driver.latestToast())
        driver.type("et_sn", "SNBLE0000001")
        driver.tap("tv_buy_time")
        // a past year's February, then the next year: the month and day follow the rebuilt wheels
        turn("npv_year", 40)
        turn("npv_month", 1)
        turn("npv_year", 41)
        driver.tap("tv_confirm")
        assertEquals("2011-01-01", text("tv_buy_time"))
        // the 31st, then April
        driver.tap("tv_buy_time")
        turn("npv_day", 30)
        turn("npv_month", 3)
        driver.tap("tv_confirm")
        // The day shown is the first, so the day wheel does not keep the 31st across the month
        // change.
        assertEquals("2011-04-01", text("tv_buy_time"))
        val buyTime = AppUtil.dateToTime(text("tv_buy_time"))
        val order = submit()
        assertEquals(2, order["serviceType"].asInt)
        assertEquals("SNBLE0000001", order["sn"].asString)
        assertEquals(buyTime, order["buyTime"].asLong)
    }

    @Test
    fun myOrdersByStatusOpenTheDetailAndDeleteAFinishedOne() {
        openService()
        driver.tap("tv_my_order")
        assertEquals(listOf("SO000003"), orderNos(tab(0, 1)))
        // a rotation: the restored pages of the list get the detail's result
        tab(2, 1)
        driver.recreate()
        val done = tab(2, 1)
        tapRow(done)
        rotate()
        assertEquals("工单号：SO000001", text("tv_order_num"))
        assertEquals("广东省/深圳市/南山区 科技园1号", text("tv_location"))
        driver.tap("tv_delete")
        assertTrue(driver.waitUntil { driver.current is OrderListActivity })
        // The restored list is emptied by the detail's delete result, and the server no longer has
        // order 1.
        assertEquals(0, done.adapter!!.itemCount)
        assertFalse(server.table("serviceOrders").any { (it as JsonObject)["id"].asInt == 1 })
    }

    @Test
    fun myOrdersLoadTheNextPage() {
        // Ten copies of order 3 get ids 10 to 19 and order numbers such as SO000010, making 11
        // serving orders, one more than the first page of 10.
        repeat(10) { server.table("serviceOrders").add(order(3).deepCopy().apply { addProperty("id", 10 + it); addProperty("orderNo", "SO0000${10 + it}") }) }
        openService()
        driver.tap("tv_my_order")
        val serving = tab(0, 10)
        val refresh = driver.view("srf_order_list") as SmartRefreshLayout
        // the first page's refresh has ended
        assertTrue(driver.waitUntil { driver.pass(100); refresh.state == RefreshState.None })
        refresh.autoLoadMore()
        assertTrue(driver.waitUntil { driver.pass(100); serving.adapter!!.itemCount == 11 })
        // The extra page brings the eleventh row, and order 3 is last.
        assertEquals("SO000003", orderNos(serving).last())
        // a pull to refresh, from rest: a row tapped before its answer (the server held) opens nothing
        assertTrue(driver.waitUntil { driver.pass(100); refresh.state == RefreshState.None })
        val row = serving.getChildAt(0)
        // Starting the refresh and tapping the row both happen inside the block, so the tap lands
        // while the refresh is still waiting for its answer.
        synchronized(server) {
            refresh.autoRefresh()
            assertTrue(driver.waitUntil { driver.pass(100); refresh.state == RefreshState.Refreshing })
            row.performClick()
        }
        // Once the block exits the refresh ends with the first page of 10 rows again, and the list
        // screen is still on top.
        assertTrue(driver.waitUntil { driver.pass(100); serving.adapter!!.itemCount == 10 })
        assertTrue(driver.current is OrderListActivity)
    }

    @Test
    fun myOrdersWithoutSigningInShowTheServersRefusal() {
        setUserToken("")
        openService()
        driver.tap("tv_my_order")
        // The refusal comes from a request, so its toast is polled for.
        assertTrue(driver.waitUntil { driver.pass(100); driver.latestToast() == "请先登录" })
    }

    @Test
    fun rateAnOrderWaitingForEvaluationThenViewTheRating() {
        // the service of order 3 is done: the server now waits for its evaluation
        order(3).addProperty("orderStatus", 1)
        openService()
        driver.tap("tv_my_order")
        // The waiting tab now lists order 3 together with the order that was already waiting.
        val waiting = tab(1, 2)
        tapRow(waiting, action = true)
        rotate()
        assertEquals("服务已完成，请评价", text("tv_tip"))
        (driver.view("rb_score") as RatingBar).rating = 4f
        driver.type("et_evaluation", "师傅很专业")
        driver.tap("tv_commit")
        assertTrue(driver.waitUntil { driver.current is OrderListActivity })
        assertEquals(listOf("SO000002"), orderNos(waiting))
        // The rating sends order 3 to status 2, and its row leaves the waiting list.
        assertEquals(2, order(3)["orderStatus"].asInt)
        // The evaluated tab then holds 2 rows, and the first row's action opens the rating to be
        // read.
        tapRow(tab(2, 2), action = true)
        assertEquals("我的评价", text("tv_tip"))
        assertEquals(4f, (driver.view("rb_score") as RatingBar).rating)
        assertEquals("师傅很专业", text("et_evaluation"))
        // The submit button is hidden, because a given rating can only be viewed.
        assertEquals(View.INVISIBLE, driver.view("tv_commit").visibility)
    }

    @Test
    fun hotlineDialsTheNumber() {
        openService()
        driver.tap("tv_hot_line")
        driver.tap("tv_call")
        // single() fails unless exactly one external intent was sent.
        val dial = driver.external.single()
        assertEquals(Intent.ACTION_DIAL, dial.action)
        assertEquals("tel:4008800000", dial.dataString)
        // Placing the call also closes the hotline dialog.
        assertTrue(driver.shownDialogs().isEmpty())
    }
}
