package com.melrirex.user

import android.content.Intent
import android.text.InputType
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.alibaba.android.arouter.launcher.ARouter
import com.google.gson.JsonObject
import com.melrirex.AppTest
import com.melrirex.base.widget.NumberPickerView
import com.melrirex.superApp.main.activity.MainActivity
import com.melrirex.superApp.user.UserInfoManager
import com.melrirex.superApp.user.activity.ForgetPswActivity
import com.melrirex.superApp.user.activity.LoginActivity
import com.melrirex.superApp.user.activity.MessageActivity
import com.melrirex.superApp.user.activity.SetPswActivity
import com.melrirex.superApp.user.activity.SettingActivity
import com.melrirex.superApp.user.activity.SuggestActivity
import com.melrirex.superApp.user.activity.TestActivity
import com.melrirex.superApp.user.activity.UnregisterActivity
import com.melrirex.superApp.user.activity.UserInfoActivity
import com.melrirex.superapp.R
import com.melrirex.supper.basecommon.activity.SimpleWebActivity
import com.melrirex.supper.basecommon.util.getUserToken
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.shadows.ShadowToast

class UserTest : AppTest() {
    @Before
    fun setUp() {
        // Each test starts with no cached user info. Without this, loggedInUserTab's wait for
        // non-null info could pass at once on a profile left over from an earlier test.
        UserInfoManager.setUserInfo(null)
    }

    /**
     * Gives the first users row whose mobile matches, or null when there is none; the unregister
     * test relies on that null, and the other callers use !!, which throws if the row is missing.
     */
    private fun user(mobile: String): JsonObject? =
        server.table("users").map { it.asJsonObject }.firstOrNull { it["mobile"].asString == mobile }

    /**
     * A view that is not found becomes null, and the safe call then turns it into the string
     * "null" instead of throwing. Conditions inside waitUntil therefore stay false while a screen
     * is still opening.
     */
    private fun text(id: String) = (runCatching { driver.view(id) }.getOrNull() as TextView?)?.text.toString()

    /** Asks for an SMS code with the button [send] and types what the server sent into [field]. */
    private fun typeSmsCode(send: String, field: String) {
        // The count is taken before the tap, so the wait below only passes on a code issued by
        // this tap, not on an older row.
        val sent = server.table("smsCodes").size()
        driver.tap(send)
        assertTrue(driver.waitUntil { server.table("smsCodes").size() > sent })
        driver.type(field, server.table("smsCodes").last().asJsonObject["code"].asString)
    }

    /**
     * The defaults are the account that logInWithPhoneAndPassword expects to succeed. Tapping
     * checkbox toggles the agreement, so calling this twice in one screen unchecks it.
     */
    private fun logIn(phone: String = "13800000001", psw: String = "abc12345") {
        driver.type("et_phone_login", phone)
        driver.type("et_psw", psw)
        driver.tap("checkbox")
        driver.tap("iv_login")
    }

    /** The user tab, by its route, in a screen of the user part (the main screen hosts it in the app). */
    private fun userTab() {
        // The tab is hosted in TestActivity, whose layout has fl_content. commitNow attaches the
        // fragment at once, so its views can be found before follow lets the app act on what the
        // tab starts.
        val host = driver.start(Intent(driver.app, TestActivity::class.java)) as FragmentActivity
        val tab = ARouter.getInstance().build("/user/fragment_user").navigation() as Fragment
        host.supportFragmentManager.beginTransaction().replace(R.id.fl_content, tab).commitNow()
        driver.follow()
    }

    private fun loggedInUserTab() {
        driver.launch()
        logIn()
        // The token must be stored before the tab is shown. The second wait then makes sure the
        // tab has loaded the user before any test taps it.
        assertTrue(driver.waitUntil { getUserToken().isNotEmpty() })
        userTab()
        assertTrue(driver.waitUntil { UserInfoManager.getUserInfo() != null })
    }

    @Test
    fun startWithoutATokenOpensTheLoginScreenWithoutBack() {
        driver.launch()
        assertTrue(driver.current is LoginActivity)
        // When the login screen is the first screen, it has nothing to go back to, so its back
        // button is hidden.
        assertEquals(View.GONE, driver.view("iv_back").visibility)
    }

    @Test
    fun logInWithPhoneAndPassword() {
        driver.launch()
        val login = driver.current
        // Checks that the password field masks its input.
        assertEquals(InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD, (driver.view("et_psw") as EditText).inputType)
        logIn()
        assertTrue(driver.waitUntil { getUserToken().isNotEmpty() })
        assertEquals(user("13800000001")!!["token"].asString, getUserToken())
        // After a successful login, the login screen finishes itself.
        assertTrue(login.isFinishing)
    }

    @Test
    fun logInWithAnSmsCodeAfterTheCountdownStarts() {
        driver.launch()
        driver.tap("tv_login_mode")
        driver.type("et_phone_login", "13800000001")
        typeSmsCode("tv_send_code", "et_psw")
        // the server keeps the code before its answer reaches the app
        assertTrue(driver.waitUntil { !driver.view("tv_send_code").isEnabled })
        // The button label carries the countdown suffix while sending is disabled.
        assertTrue(text("tv_send_code").endsWith("秒后重新发送"))
        driver.tap("checkbox")
        driver.tap("iv_login")
        assertTrue(driver.waitUntil { getUserToken().isNotEmpty() })
    }

    @Test
    fun registerWithPhoneCodeAndPassword() {
        driver.launch()
        driver.tap("tv_right")
        driver.type("et_phone", "13900000009")
        typeSmsCode("tv_send_code", "et_code")
        driver.type("et_psw", "pw123456")
        driver.tap("checkbox")
        driver.tap("iv_register")
        assertTrue(driver.waitUntil { getUserToken().isNotEmpty() })
        assertEquals("pw123456", user("13900000009")!!["password"].asString)
    }

    @Test
    fun forgottenPasswordIsResetWithAnSmsCode() {
        driver.launch()
        driver.tap("tv_forget_psw")
        val screen = driver.current as ForgetPswActivity
        driver.type("et_phone", "13800000001")
        typeSmsCode("tv_send_code", "et_code")
        driver.type("et_psw", "new12345")
        driver.tap("tv_confirm")
        assertTrue(driver.waitUntil { screen.isFinishing })
        assertEquals("new12345", user("13800000001")!!["password"].asString)
    }

    @Test
    fun firstLoginSetsAPassword() {
        driver.launch()
        driver.tap("tv_login_mode")
        driver.type("et_phone_login", "13800000002")
        typeSmsCode("tv_send_code", "et_psw")
        driver.tap("checkbox")
        driver.tap("iv_login")
        // The SMS login of 13800000002 must lead to SetPswActivity before any password is stored
        // for that number.
        assertTrue(driver.waitUntil { driver.current is SetPswActivity })
        driver.type("et_psw", "first123")
        driver.tap("tv_confirm")
        assertTrue(driver.waitUntil { user("13800000002")!!["password"].asString == "first123" })
    }

    @Test
    fun networkTestScreenSendsItsRequests() {
        driver.launch()
        driver.tap("tv_test")
        assertTrue(driver.current is TestActivity)
        driver.tap("tv_get")
        driver.tap("tv_put")
        driver.tap("tv_orign")
        // Three taps, so at least three requests are expected. The captcha request is awaited
        // separately because its query string carries the fixed number and it may be logged after
        // the others.
        assertTrue(driver.waitUntil { server.log.size >= 3 })
        assertTrue(server.log.containsAll(listOf("GET /api/uac/v1/test", "POST /api/uac/v1/test")))
        assertTrue(driver.waitUntil { server.log.any { it.contains("captcha?mobile=13900000000") } })
    }

    @Test
    fun userTabShowsLoggedOutThenTheUserWithTheUnreadDot() {
        driver.launch()
        userTab()
        assertEquals(View.VISIBLE, driver.view("tv_login").visibility)
        assertEquals(View.GONE, driver.view("tv_phone").visibility)
        driver.tap("tv_login")
        logIn()
        // the login opens the main screen; back to the tab's host
        assertTrue(driver.waitUntil { driver.current is MainActivity })
        // Going back returns to the tab's host, which must then show the logged-in user.
        driver.back()
        assertTrue(driver.waitUntil { driver.current is TestActivity && text("tv_name") == "小明" })
        // The phone number is masked: 13800000001 keeps its first three and last four digits, and
        // the middle four become asterisks.
        assertEquals("138****0001", text("tv_phone"))
        assertEquals(View.GONE, driver.view("tv_login").visibility)
        assertTrue(driver.waitUntil { driver.view("unreadView").visibility == View.VISIBLE })
    }

    @Test
    fun profileChangesAreSavedToTheServer() {
        loggedInUserTab()
        driver.tap("iv_avatar")
        assertTrue(driver.current is UserInfoActivity)
        driver.tap("item_nick")
        driver.type("et_nick", "阿明")
        driver.tap("tv_right")
        assertTrue(driver.waitUntil { driver.current is UserInfoActivity })
        assertEquals("阿明", (driver.view("item_nick").findViewById<TextView>(R.id.tv_item_value)).text)
        driver.tap("item_gender")
        (driver.view("npv_value") as NumberPickerView).value = 1
        driver.tap("tv_confirm")
        assertTrue(driver.waitUntil { user("13800000001")!!["sex"].asString == "0" })
        assertEquals("阿明", user("13800000001")!!["nickName"].asString)
    }

    @Test
    fun logOutFromTheProfile() {
        loggedInUserTab()
        assertTrue(driver.waitUntil { driver.view("unreadView").visibility == View.VISIBLE })
        driver.tap("iv_avatar")
        driver.tap("tv_logout")
        // No wait here: logout must clear the token, the user info and the tab's views within the
        // tap's own follow.
        assertEquals("", getUserToken())
        assertNull(UserInfoManager.getUserInfo())
        assertEquals(View.VISIBLE, driver.view("tv_login").visibility)
        assertEquals(View.GONE, driver.view("unreadView").visibility)
    }

    @Test
    fun messagesAcceptASharedDevice() {
        loggedInUserTab()
        driver.tap("messageIv")
        assertTrue(driver.current is MessageActivity)
        assertTrue(driver.waitUntil { text("tv_share") == "小红 分享了设备 按摩椅 给您" })
        driver.tap("tv_accept")
        // Accepting the share sets status 1 on the userDevices row with id 101. Afterwards the
        // share row must disappear from the message list.
        assertTrue(driver.waitUntil { server.table("userDevices").any { it.asJsonObject["id"].asInt == 101 && it.asJsonObject["status"].asInt == 1 } })
        assertTrue(driver.waitUntil { driver.current.findViewById<View>(R.id.tv_share) == null })
    }

    @Test
    fun settingsChangeThePasswordThenDeleteTheAccount() {
        loggedInUserTab()
        driver.tap("tv_setting")
        assertTrue(driver.current is SettingActivity)
        driver.type("et_old_psw", "abc12345")
        driver.type("et_new_psw", "xyz12345")
        driver.tap("tv_modify_psw")
        assertTrue(driver.waitUntil { user("13800000001")!!["password"].asString == "xyz12345" })
        driver.tap("tv_unregister")
        assertTrue(driver.current is UnregisterActivity)
        // view searches shown dialogs before the screen, so if the first tap opens a dialog with
        // its own tv_confirm, the second tap presses that one.
        driver.tap("tv_confirm")
        driver.tap("tv_confirm")
        assertTrue(driver.waitUntil { user("13800000001") == null })
        assertTrue(driver.waitUntil { getUserToken().isEmpty() })
    }

    @Test
    fun feedbackNeedsALogin() {
        driver.launch()
        userTab()
        // Feedback without a token sends the user to the login screen instead of SuggestActivity.
        driver.tap("tv_yijian")
        assertTrue(driver.current is LoginActivity)
        logIn()
        // the login opens the main screen; back to the tab's host
        assertTrue(driver.waitUntil { driver.current is MainActivity })
        driver.back()
        assertTrue(driver.waitUntil { driver.current is TestActivity })
        driver.tap("tv_yijian")
        assertTrue(driver.current is SuggestActivity)
        driver.type("et_content", "希望增加定时功能")
        driver.tap("tv_submit")
        assertTrue(driver.waitUntil { server.table("feedbacks").size() == 1 })
        // Exactly one feedback row is stored, and it holds the typed content.
        assertEquals("希望增加定时功能", server.table("feedbacks")[0].asJsonObject["content"].asString)
    }

    @Test
    fun aboutUsOpensTheTitledPage() {
        driver.launch()
        userTab()
        driver.tap("tv_about_us")
        assertTrue(driver.current is SimpleWebActivity)
        assertEquals("关于我们", text("tv_title"))
    }

    @Test
    fun userTabChecksForAnUpdate() {
        driver.launch()
        userTab()
        // a check that fails tells of it once, on each tap
        server.db.getAsJsonObject("files").remove("superapp-1.1.0.apk")
        val shown = ShadowToast.shownToastCount()
        repeat(2) {
            driver.tap("tv_update")
            assertTrue(driver.waitUntil { ShadowToast.shownToastCount() > shown + it })
        }
        // After 100 ms of looper time the count must still be exactly shown + 2, so no late toast
        // follows either tap.
        driver.pass(100)
        assertEquals(shown + 2, ShadowToast.shownToastCount())
        assertEquals("no file superapp-1.1.0.apk", driver.latestToast())
        // With the file back (size 65536), the check succeeds and shows the update dialog.
        server.db.getAsJsonObject("files").addProperty("superapp-1.1.0.apk", 65536)
        driver.tap("tv_update")
        assertTrue(driver.waitUntil { driver.shownDialogs().any { it.findViewById<View>(R.id.tv_update_content) != null } })
    }

    @Test
    fun loginChecksThePhoneTheAgreementAndTheServersAnswer() {
        driver.launch()
        logIn(phone = "12345")
        assertEquals("手机号格式不正确", driver.latestToast())
        driver.type("et_phone_login", "13800000001")
        // After logIn with phone "12345", the checkbox is checked. This second tap unchecks it, so
        // the agreement toast appears instead of a request.
        driver.tap("checkbox")
        driver.tap("iv_login")
        assertEquals("请先阅读并同意服务协议与隐私政策", driver.latestToast())
        // logIn taps checkbox a third time, checking it again, so this attempt reaches the server,
        // which rejects the password.
        logIn(psw = "wrong123")
        assertTrue(driver.waitUntil { driver.latestToast() == "手机号或密码错误" })
        assertEquals("", getUserToken())
    }
}
