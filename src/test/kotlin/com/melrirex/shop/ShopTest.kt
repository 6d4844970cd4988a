package com.melrirex.shop

import android.content.Intent
import androidx.recyclerview.widget.RecyclerView
import android.widget.TextView
import com.melrirex.AppTest
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.constant.RefreshState
import com.tencent.smtt.sdk.WebView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import java.net.ServerSocket

class ShopTest : AppTest() {
    private fun shopTab(): RecyclerView {
        driver.showFragment("/shop/fragment/main")
        return driver.view("rlv_info") as RecyclerView
    }

    /** Lets the refresh layout's animations run while waiting for the server. */
    private fun until(condition: () -> Boolean) = driver.waitUntil { driver.pass(50); condition() }

    private fun title(list: RecyclerView, i: Int) =
        (list.findViewHolderForAdapterPosition(i)!!.itemView.findViewById<TextView>(R.id.tv_title)).text.toString()

    @Test
    fun shopTabPagesRefreshesAndOpensAnItemsLink() {
        val list = shopTab()
        val refresh = driver.view("srl_info") as SmartRefreshLayout
        // the first page, and the refresh finished: a load-more starts only from the resting state
        assertTrue(until { list.adapter!!.itemCount == 10 && refresh.state == RefreshState.None })
        assertEquals("按摩椅 A", title(list, 0))
        // pull up: the last page is added below and the spinner stops
        refresh.autoLoadMore()
        assertTrue(until { list.adapter!!.itemCount == 12 && refresh.state == RefreshState.None })
        assertTrue(server.log.any { it.contains("page=2&rows=10") })
        // that was the last page: nothing more to load
        assertFalse(refresh.autoLoadMore())
        // pull down: page 1 again, with what the server has now
        server.table("mall").get(0).asJsonObject.addProperty("title", "按摩椅 新款")
        refresh.autoRefresh()
        assertTrue(until { list.adapter!!.itemCount == 10 && title(list, 0) == "按摩椅 新款" })
        list.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        driver.follow()
        assertEquals(Intent.ACTION_VIEW, driver.external.single().action)
        assertEquals("${server.url()}/page/mall/2", driver.external.single().dataString)
    }

    @Test
    fun shopWebPageLoadsItsUrl() {
        val url = "${server.url()}/page/mall/3"
        driver.start(Intent(driver.app, ShopWebViewActivity::class.java).putExtra("url", url))
        val web = driver.view("wb_content") as WebView
        assertEquals(url, shadowOf(web.view as android.webkit.WebView).lastLoadedUrl)
    }

    @Test
    fun unreachableServerShowsTheNetworkToast() {
        val port = ServerSocket(0).use { it.localPort }
        System.setProperty("superapp.api", "http://127.0.0.1:$port")
        shopTab()
        assertTrue(until { driver.latestToast() != null })
        assertEquals(driver.app.getString(R.string.network_connection_failed), driver.latestToast())
    }
}
