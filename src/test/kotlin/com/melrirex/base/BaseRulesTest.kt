/*
 * Pins the base-layer rules the view models rely on. dataConvert hands back data for code "0" and
 * throws ApiException with the server's message otherwise. launch turns any thrown exception, a
 * failed connection included, into LoadState.Fail carrying its message. A good request ends in
 * Success with its data, and the user store keeps an object and a string until removeUserInfo.
 */
package com.melrirex.base

import android.os.Looper
import com.melrirex.AppTest
import com.melrirex.base.bean.BaseResponseBean
import com.melrirex.base.bean.LoadState
import com.melrirex.base.bean.UserBean
import com.melrirex.base.viewmodel.BaseViewModel
import com.melrirex.supper.basecommon.util.getUser
import com.melrirex.supper.basecommon.util.getUserToken
import com.melrirex.supper.basecommon.util.removeUserInfo
import com.melrirex.supper.basecommon.util.setUser
import com.melrirex.supper.basecommon.util.setUserToken
import com.melrirex.superapp.viewmodel.LoadGraphViewModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import java.net.ServerSocket

class BaseRulesTest : AppTest() {
    @Test
    fun dataConvertGivesDataOnSuccessAndThrowsTheServerMessageOnError() {
        assertEquals(listOf("a"), BaseResponseBean("0", "success", listOf("a")).dataConvert())
        try {
            dataConvert(BaseResponseBean("1001", "密码错误", ""))
            fail("an error errCode must throw")
        } catch (e: ApiException) {
            assertEquals("密码错误", e.message)
        }
    }

    @Test
    fun aFailedRequestPostsFailWithItsMessage() {
        // nothing listens on this port: the request itself fails
        val port = ServerSocket(0).use { it.localPort }
        System.setProperty("superapp.api", "http://127.0.0.1:$port")
        val graph = LoadGraphViewModel()
        graph.getloadGraph()
        // Polls for up to 10 s, idling the main looper each round so work posted to it runs.
        val end = System.currentTimeMillis() + 10000
        while (graph.loadState.value !is LoadState.Fail && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        assertTrue(graph.loadState.value is LoadState.Fail)
        // The message has to name the port, so the connection error's own text is what reaches
        // msg.
        assertTrue(graph.loadState.value!!.msg.contains(port.toString()))

        // A bare BaseViewModel shows the same path without networking: the exception's message
        // becomes msg after one idle.
        val plain = object : BaseViewModel() {}
        plain.launch { throw IllegalStateException("设备不在线") }
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("设备不在线", plain.loadState.value!!.msg)
    }

    @Test
    fun aLoadedRequestPostsItsData() {
        val graph = LoadGraphViewModel()
        graph.getloadGraph()
        assertTrue(driver.waitUntil { graph.loadState.value is LoadState.Success })
        assertEquals(listOf("graph/1.png"), graph.loadgraphList.value)
    }

    @Test
    fun storageKeepsAnObjectAndAPrimitiveUntilLogout() {
        val user = UserBean("7", "u", "p", "t", "13800000000", "小明", "86", "1", "0", "", "", "", "", "")
        setUser(user)
        setUserToken("tk")
        assertEquals(user, getUser())
        assertEquals("tk", getUserToken())
        removeUserInfo()
        assertNull(getUser())
        // After removeUserInfo, the token reads as an empty string rather than null.
        assertEquals("", getUserToken())
    }
}
