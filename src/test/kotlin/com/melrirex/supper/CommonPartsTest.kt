/*
 * Shows dialogs, a link-styled text view and a service that no screen of the app opens. Each is
 * driven directly and checked by what it starts, toasts, writes or calls back. setUp starts a
 * SimpleWebActivity first, and each dialog takes driver.current as its context and is then tapped
 * by view id. The service is built through Robolectric, and its delayed relaunch is timed by
 * idling the main looper.
 */
package com.melrirex.supper

import android.Manifest
import android.content.Intent
import android.content.pm.PackageInfo
import android.os.Environment
import android.widget.TextView
import com.melrirex.AppTest
import com.melrirex.superapp.R
import com.melrirex.supper.basecommon.activity.SimpleWebActivity
import com.melrirex.supper.basecommon.service.KillSelfService
import com.melrirex.supper.basecommon.widget.AutoLinkStyleTextView
import com.melrirex.supper.basecommon.widget.MapPickDialog
import com.melrirex.supper.basecommon.widget.PermissionDialog
import com.melrirex.supper.basecommon.widget.PrivacyPolicyDialog
import com.melrirex.supper.basecommon.widget.QrcodeDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import java.io.File
import java.util.concurrent.TimeUnit

/** The parts nothing in the app shows, each started directly (JOBS A6). */
class CommonPartsTest : AppTest() {
    /**
     * Runs before each test, so every dialog has a live activity to attach to.
     */
    @Before
    fun setUp() {
        // a screen of the app to show them on
        driver.start(Intent(driver.app, SimpleWebActivity::class.java))
    }

    @Test
    fun mapPickNavigatesWithTheChosenMapApp() {
        // Only this map package is installed, so tv_gaode launches it, while tv_baidu hits the
        // not-installed toast.
        shadowOf(driver.app.packageManager).installPackage(PackageInfo().apply { packageName = "com.autonavi.minimap" })
        MapPickDialog(driver.current, "22.54", "113.95", "科技园").show()
        driver.tap("tv_gaode")
        val started = driver.external.single()
        assertEquals("com.autonavi.minimap", started.`package`)
        // The latitude and longitude given to the dialog appear as dlat and dlon in the launched
        // intent's data.
        assertTrue(started.data.toString().contains("dlat=22.54&dlon=113.95"))
        MapPickDialog(driver.current, "22.54", "113.95", "科技园").show()
        driver.tap("tv_baidu")
        assertEquals("未安装该地图应用", driver.latestToast())
    }

    @Test
    fun permissionDialogGoesToSettingsOrCloses() {
        // Set only by the go-to-settings listener, so it shows that the tap reached the listener
        // registered here.
        var goToSet = false
        val dialog = PermissionDialog(driver.current)
        dialog.setContent("需要定位权限")
        dialog.setGoToSetClickListener { goToSet = true }
        dialog.show()
        driver.tap("tv_go_to_set")
        assertTrue(goToSet)
        // Cancel must dismiss the dialog after the settings tap has been handled.
        driver.tap("tv_cancel")
        assertFalse(dialog.isShowing)
    }

    @Test
    fun privacyPolicyLinksOpenTheAgreementAndTheButtonsAnswer() {
        var agreed = false
        val dialog = PrivacyPolicyDialog(driver.current)
        dialog.setOnAgreeClickListener { agreed = true; dialog.dismiss() }
        dialog.show()
        val content = driver.view("tv_content") as AutoLinkStyleTextView
        // Collects the content's ClickableSpans; there must be exactly two, and the second opens
        // the page whose title is checked below.
        val spans = (content.text as android.text.Spanned).getSpans(0, content.text.length, android.text.style.ClickableSpan::class.java)
        assertEquals(2, spans.size)
        spans[1].onClick(content)
        driver.follow()
        assertEquals("隐私政策", driver.current.findViewById<TextView>(R.id.tv_title).text)
        driver.back()
        // The agree button calls the listener set above, which records the answer and dismisses
        // the dialog.
        driver.tap("tv_agree")
        assertTrue(agreed)
    }

    @Test
    fun qrcodeDialogSavesTheCodeToTheAlbum() {
        shadowOf(driver.app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        // the phone's camera folder
        val camera = File(Environment.getExternalStorageDirectory(), "DCIM/Camera").apply { mkdirs() }
        QrcodeDialog(driver.current, "", "").show()
        driver.idle()
        // A long press on the code image saves it, and a save-success toast must follow.
        driver.view("iv_qrcode").performLongClick()
        // the dialog lays out again
        driver.pass(100)
        assertEquals("保存成功", driver.latestToast())
        assertEquals(1, camera.listFiles()!!.size)
    }

    @Test
    fun killSelfServiceRelaunchesTheApp() {
        val service = Robolectric.buildService(KillSelfService::class.java).create().get()
        // Delayed is 1000L, so idling 900 starts nothing and the next 100 reaches the relaunch of
        // SplashActivity, after which the service has stopped itself.
        service.onStartCommand(Intent().putExtra("PackageName", driver.app.packageName).putExtra("Delayed", 1000L), 0, 1)
        ShadowLooper.idleMainLooper(900, TimeUnit.MILLISECONDS)
        assertNull(shadowOf(driver.app).peekNextStartedActivity())
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS)
        assertEquals("com.melrirex.superapp.SplashActivity", shadowOf(driver.app).nextStartedActivity.component!!.className)
        assertTrue(shadowOf(service).isStoppedBySelf)
    }
}
