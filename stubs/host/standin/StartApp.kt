/*
 * The start command (see README): runs the app as a person would, under Robolectric as its host.
 * Starts the stand-ins, launches the manifest's launcher activity, follows every activity the app
 * starts, prints each screen's activity and writes a PNG of it into target/start (or -Dstart.dir).
 * Optional -Dstart.actions: a person's actions by view id name, separated by ';':
 *   tap:ID   type:ID=TEXT   back   wait:MS   pass:MS (the app's timers)   join:SSID (the phone joins a Wi-Fi)
 * ($code in TEXT stands for the last SMS code the server stand-in issued)
 * with a PNG after each.   mvn test -Dtest=StartApp -Dstart.actions="tap:tv_login;back"
 */
package standin

import android.app.Activity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class StartApp {
    private val dir = File(System.getProperty("start.dir") ?: "target/start")
    private var shot = 0

    @Test
    fun start() {
        val server = Stands.start()
        println("stand-in server: ${server.url()}")
        val driver = AppDriver()
        driver.onScreen = { screen(driver, it, "") }
        driver.launch()
        val actions = System.getProperty("start.actions").orEmpty().split(";").map { it.trim() }.filter { it.isNotEmpty() }
        for (action in actions) {
            val verb = action.substringBefore(':')
            val arg = action.substringAfter(':', "")
            when (verb) {
                "tap" -> driver.tap(arg)
                "type" -> driver.type(arg.substringBefore('='), arg.substringAfter('=').replace("\$code", server.table("smsCodes").lastOrNull()?.asJsonObject?.get("code")?.asString ?: ""))
                "back" -> driver.back()
                "wait" -> driver.waitUntil(arg.toLong()) { false }
                "pass" -> driver.pass(arg.toLong())
                "join" -> Wifi.join(arg)
                else -> error("unknown action $action")
            }
            driver.waitUntil(300) { false }
            screen(driver, driver.current, action)
        }
        driver.external.forEach { println("opened outside the app: $it") }
    }

    private fun screen(driver: AppDriver, activity: Activity, after: String) {
        shot++
        val name = String.format("%02d-%s", shot, activity.javaClass.simpleName)
        val file = driver.capture(name, dir, activity)
        val toast = driver.latestToast()?.let { " toast: $it" } ?: ""
        println("screen: ${activity.javaClass.name}${if (after.isEmpty()) "" else " after $after"}$toast -> $file")
    }
}
