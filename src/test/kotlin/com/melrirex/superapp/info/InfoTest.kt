/*
 * Exercises the news tab, its search, the article detail and the full-screen video player against
 * the test server's news table. Screens open by fragment route, ARouter path or a direct intent.
 * The until helper passes 50 on every poll, so the refresh layout's animations move while the
 * server answers. Rows are reached through their view holders, while titles reads the adapter's
 * data, so off-screen rows still count. Opening a row is followed by follow, and back returns to
 * the list for the next check.
 */
package com.melrirex.superapp.info

import android.content.Intent
import android.content.pm.ActivityInfo
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.SearchView
import androidx.recyclerview.widget.RecyclerView
import cn.jzvd.Jzvd
import cn.jzvd.JzvdStd
import com.alibaba.android.arouter.launcher.ARouter
import com.chad.library.adapter.base.BaseQuickAdapter
import com.melrirex.AppTest
import com.melrirex.superapp.info.activity.FullScreenActivity
import com.melrirex.superapp.info.activity.InfoDetailActivity
import com.melrirex.supper.basecommon.activity.SimpleWebActivity
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.constant.RefreshState
import com.tencent.smtt.sdk.WebView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class InfoTest : AppTest() {
    /** Lets the refresh layout's animations run while waiting for the server. */
    private fun until(condition: () -> Boolean) = driver.waitUntil { driver.pass(50); condition() }

    /**
     * Throws if the row at i has no view holder, for example when it is scrolled off or not yet
     * laid out.
     */
    private fun row(list: RecyclerView, i: Int) = list.findViewHolderForAdapterPosition(i)!!.itemView

    /**
     * The adapter's data items are cast to InfoListDetailBean, so this reflects what was loaded
     * rather than what is drawn.
     */
    private fun titles(list: RecyclerView) =
        (list.adapter as BaseQuickAdapter<*, *>).data.map { (it as com.melrirex.superapp.info.bean.InfoListDetailBean).title }

    @Test
    fun newsTabPagesAndOpensArticlesVideosAndLinks() {
        driver.showFragment("/info/fragment_info")
        val list = driver.view("rlv_info") as RecyclerView
        // The first page has 10 rows; a load-more adds the remaining 2, for 12.
        assertTrue(until { list.adapter!!.itemCount == 10 })
        (driver.view("srl_info") as SmartRefreshLayout).autoLoadMore()
        assertTrue(until { list.adapter!!.itemCount == 12 })
        // an article opens its detail
        row(list, 0).performClick()
        driver.follow()
        // Row 0 is an article, and its detail screen receives id 101 as an Int extra.
        assertEquals(101, (driver.current as InfoDetailActivity).intent.getIntExtra("id", 0))
        driver.back()
        // a video plays in its card, and full screen from its button
        val player = row(list, 1).findViewById<JzvdStd>(R.id.videoplayer)
        assertEquals(View.VISIBLE, player.visibility)
        // Row 1 is a video card whose source is the server URL plus /videos/102.mp4; the
        // full-screen button passes that same URL on as the url extra.
        assertEquals("${server.url()}/videos/102.mp4", player.jzDataSource.currentUrl)
        player.fullscreenButton.performClick()
        driver.follow()
        assertEquals("${server.url()}/videos/102.mp4", driver.current.intent.getStringExtra("url"))
        driver.back()
        // it keeps playing while another row scrolls out of view
        player.startButton.performClick()
        list.scrollBy(0, row(list, 0).height)
        driver.follow()
        assertEquals(player, Jzvd.CURRENT_JZVD)
        // a link opens the web page
        row(list, 2).performClick()
        driver.follow()
        // Row 2 is a link and opens SimpleWebActivity on the news page for id 103.
        assertEquals("${server.url()}/page/news/103", (driver.current as SimpleWebActivity).url)
    }

    @Test
    fun searchFindsTheNewsWithAWordOrNone() {
        driver.showFragment("/info/fragment_info")
        driver.tap("tv_search")
        val search = driver.view("sv_info") as SearchView
        val list = driver.view("rlv_search_info") as RecyclerView
        // Submitting the query must return exactly these four titles, in server order.
        search.setQuery("按摩", true)
        assertTrue(until { titles(list) == listOf("按摩椅选购指南", "足部按摩的好处", "按摩椅的保养方法", "按摩手法图解") })
        // a pull-to-refresh takes the old rows off the screen at once, not only when the answer comes
        val refresh = driver.view("srl_info") as SmartRefreshLayout
        // Holding the server object's monitor here, the test checks that once the state is
        // Refreshing the list is already empty, before the new rows land.
        synchronized(server) {
            refresh.autoRefresh()
            assertTrue(until { refresh.state == RefreshState.Refreshing })
            assertEquals(0, list.childCount)
        }
        // Once the block ends, the same four rows come back.
        assertTrue(until { titles(list).size == 4 })
        // a link opens its web page, as in the news list
        search.setQuery("品牌", true)
        assertTrue(until { titles(list) == listOf("品牌新品发布会") })
        row(list, 0).performClick()
        driver.follow()
        assertEquals("${server.url()}/page/news/103", (driver.current as SimpleWebActivity).url)
        driver.back()
        // a query sent twice (typed, then submitted) still goes on with page 2
        server.table("news").forEach { it.asJsonObject.addProperty("title", "资讯" + it.asJsonObject["title"].asString) }
        val sent = server.log.size
        search.setQuery("资讯", true)
        // One setQuery here must log two requests, typed then submitted, and still show a single
        // page of 10.
        assertTrue(until { server.log.size == sent + 2 && titles(list).size == 10 })
        Thread.sleep(300) // both answers are in
        // Load-more is started only once refresh is back at None, after both answers have arrived.
        assertTrue(until { refresh.state == RefreshState.None })
        refresh.autoLoadMore()
        assertTrue(until { titles(list).size == 12 })
        // Even though page 1 was requested twice, the next request asks for page 2.
        assertTrue(server.log.last().contains("page=2"))
        search.setQuery("火星", true)
        assertTrue(until { titles(list).isEmpty() })
        // A word with no match leaves no titles and makes the adapter report its empty view.
        assertTrue((list.adapter as BaseQuickAdapter<*, *>).hasEmptyView())
    }

    @Test
    fun articleDetailShowsTitleDateAndContent() {
        // as the health knowledge list opens an article
        ARouter.getInstance().build("/info/activity_info_detail").withSerializable("id", 105).navigation()
        driver.follow()
        val title = driver.view("tv_title") as TextView
        assertTrue(until { title.text == "足部按摩的好处" })
        assertEquals("2024-03-05", (driver.view("tv_time") as TextView).text)
        // lastLoadDataWithBaseURL holds the HTML given to the web view; the article paragraph must
        // come first, followed by a script tag.
        val page = shadowOf((driver.view("wb_content") as WebView).view as android.webkit.WebView).lastLoadDataWithBaseURL
        assertTrue(page.data.startsWith("<p>足部按摩的好处：适度、规律，循序渐进。</p><script"))
    }

    @Test
    fun fullScreenVideoPlaysItsLinkInLandscape() {
        val url = "${server.url()}/videos/102.mp4"
        val activity = driver.start(Intent(driver.app, FullScreenActivity::class.java).putExtra("url", url).putExtra("title", "肩颈放松操"))
        val player = driver.view("videoplayer") as JzvdStd
        assertEquals(url, player.jzDataSource.currentUrl)
        // STATE_PREPARING shows that playback of the link began as soon as the screen opened.
        assertEquals(Jzvd.STATE_PREPARING, player.state)
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.requestedOrientation)
    }

    @Test
    fun fullScreenVideoWithoutALinkToastsAndCloses() {
        // With an empty url, the activity is already finishing right after start, and the
        // invalid-link toast is the latest one.
        val activity = driver.start(Intent(driver.app, FullScreenActivity::class.java).putExtra("url", ""))
        assertTrue(activity.isFinishing)
        assertEquals("视频链接无效", driver.latestToast())
    }
}
