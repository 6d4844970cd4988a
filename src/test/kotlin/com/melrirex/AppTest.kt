package com.melrirex

import com.melrirex.supper.basecommon.util.setUserId
import com.melrirex.supper.basecommon.util.setUserToken
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import standin.AppDriver
import standin.Stands
import standin.server.StubServer

/**
 * Every test runs the app (MainApplication) under Robolectric, on a phone-sized screen, against
 * freshly seeded stand-ins.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
abstract class AppTest {
    protected lateinit var server: StubServer
    protected lateinit var driver: AppDriver

    @Before
    fun startStands() {
        server = Stands.start()
        driver = AppDriver()
    }

    @After
    fun stopApp() = driver.close()

    /** Signed in as the seeded user, as the app keeps it after a login. */
    protected fun signIn() {
        setUserToken("tk-1001")
        setUserId("1001")
    }
}
