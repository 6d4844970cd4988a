/*
 * The host's part of running the app under Robolectric (not the app's code): starts the activity
 * the app asks for, as a device would, hands results back to the caller, finds views by id name
 * (in the screen or in a shown dialog), and draws the screen into a PNG. Used by the start runner
 * (StartApp) and by the tests that run a job from the app's start.
 */
package standin

import android.app.Activity
import android.app.ActivityManager
import android.app.Dialog
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.alibaba.android.arouter.launcher.ARouter
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.io.FileOutputStream

class AppDriver {
    val app = RuntimeEnvironment.getApplication()!!
    private val controllers = mutableListOf<ActivityController<out Activity>>()
    private val callers = mutableMapOf<Activity, Pair<Activity, Intent>>()
    private val stopped = mutableSetOf<Activity>()

    /** Called with each screen the driver starts, once it is shown (the start runner draws it). */
    var onScreen: ((Activity) -> Unit)? = null

    /** Intents the host could not open itself (another app: dialer, installer, browser, ...). */
    val external = mutableListOf<Intent>()

    /** The screen on top. */
    val current: Activity
        get() = controllers.map { it.get() }.last { live(it) }

    private fun live(activity: Activity) = !activity.isFinishing && !activity.isDestroyed

    val activities: List<Activity>
        get() = controllers.map { it.get() }

    /** Starts the manifest's launcher activity and follows what it starts. */
    fun launch(): Activity {
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        start(intent, null)
        follow()
        return controllers.first().get()
    }

    /** Starts an activity of the app from its intent (a screen started directly). */
    fun start(intent: Intent, caller: Activity? = null): Activity {
        @Suppress("UNCHECKED_CAST")
        val cls = Class.forName(intent.component!!.className) as Class<out Activity>
        controllers.lastOrNull { live(it.get()) }?.let {
            it.pause().stop()
            stopped.add(it.get())
        }
        val controller = Robolectric.buildActivity(cls, intent)
        controllers.add(controller)
        controller.setup()
        showTop()
        if (caller != null) callers[controller.get()] = caller to intent
        onScreen?.invoke(controller.get())
        return controller.get()
    }

    /** Runs the main looper, starts each activity the app asked for, and closes finished ones. */
    fun follow() {
        repeat(50) {
            idle()
            var changed = false
            while (true) {
                // with no screen open yet, what the app asked for through its application
                val shadow = controllers.lastOrNull()?.get()?.let { shadowOf(it) } ?: shadowOf(app)
                val started = shadow.nextStartedActivityForResult ?: break
                shadow.nextStartedActivity
                changed = true
                val component = started.intent.component
                if (component != null && component.packageName == app.packageName) {
                    start(started.intent, if (started.requestCode >= 0) current else null)
                } else {
                    external.add(started.intent)
                }
            }
            for (controller in controllers.toList()) {
                val activity = controller.get()
                if (activity.isFinishing && !activity.isDestroyed) {
                    if (stopped.remove(activity)) controller.destroy() else controller.pause().stop().destroy()
                    changed = true
                    callers.remove(activity)?.let { (caller, intent) ->
                        val result = shadowOf(activity)
                        shadowOf(caller).receiveResult(intent, result.resultCode, result.resultIntent)
                    }
                    controllers.lastOrNull { live(it.get()) }?.let {
                        if (stopped.remove(it.get())) it.restart().resume()
                    }
                }
            }
            if (!changed) return
        }
    }

    /** A rotation: the screen on top is rebuilt from its saved state, and still answers its caller. */
    fun recreate() {
        val controller = controllers.last { live(it.get()) }
        val old = controller.get()
        controller.recreate()
        callers.remove(old)?.let { callers[controller.get()] = it }
        follow()
    }

    /** A fragment the app gets by its route, shown alone in a plain screen (the app shows it in a tab). */
    fun showFragment(path: String): Fragment {
        val fragment = ARouter.getInstance().build(path).navigation() as Fragment
        val host = start(Intent(app, FragmentActivity::class.java)) as FragmentActivity
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        follow()
        return fragment
    }

    /**
     * The end of a run: the app goes to the background and its process is then killed, as a
     * phone does, so no screen of it is on top or gets events any more.
     */
    fun close() {
        controllers.lastOrNull { live(it.get()) && it.get() !in stopped }?.pause()?.stop()
        shadowOf(app.getSystemService(ActivityManager::class.java)).setTasks(emptyList())
    }

    fun idle() {
        showTop()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** The phone's running task (ActivityManager.getRunningTasks) has the screen on top. */
    private fun showTop() {
        val top = controllers.map { it.get() }.lastOrNull { live(it) } ?: return
        shadowOf(app.getSystemService(ActivityManager::class.java)).setTasks(listOf(ActivityManager.RunningTaskInfo().apply { topActivity = top.componentName }))
    }

    /** Runs the looper until [condition] holds (network answers arrive on other threads). */
    fun waitUntil(timeoutMs: Long = 20000, condition: () -> Boolean): Boolean {
        val end = System.currentTimeMillis() + timeoutMs
        while (System.currentTimeMillis() < end) {
            follow()
            if (condition()) return true
            Thread.sleep(20)
        }
        follow()
        return condition()
    }

    /** Lets time pass on the main looper (timers, countdowns). */
    fun pass(ms: Long) {
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(ms))
        follow()
    }

    fun shownDialogs(): List<Dialog> = ShadowDialog.getShownDialogs().filter { it.isShowing }

    /** The view with this id name: in a shown dialog first, then in the screen on top. */
    fun view(idName: String): View {
        val id = app.resources.getIdentifier(idName, "id", app.packageName)
        require(id != 0) { "no id named $idName" }
        for (dialog in shownDialogs().reversed()) {
            dialog.window?.decorView?.findViewById<View>(id)?.let { return it }
        }
        return current.findViewById(id) ?: error("no view $idName on ${current.javaClass.simpleName}")
    }

    fun tap(idName: String) {
        view(idName).performClick()
        follow()
    }

    fun type(idName: String, text: String) {
        (view(idName) as EditText).setText(text)
        follow()
    }

    fun back() {
        @Suppress("DEPRECATION")
        current.onBackPressed()
        follow()
    }

    /** The latest toast's text (a plain toast, or one with its own view holding android:id/message). */
    fun latestToast(): String? = ShadowToast.getTextOfLatestToast()
        ?: ShadowToast.getLatestToast()?.view?.findViewById<TextView>(android.R.id.message)?.text?.toString()

    /** Draws a screen (the one on top by default), with the shown dialogs, into DIR/name.png. */
    fun capture(name: String, dir: File, activity: Activity = current): File {
        idle()
        val root = activity.window.decorView
        val bitmap = Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        root.draw(canvas)
        for (dialog in shownDialogs()) {
            val decor = dialog.window?.decorView ?: continue
            if (decor.width == 0 || decor.height == 0) continue
            canvas.drawColor(Color.argb(0x66, 0, 0, 0))
            canvas.save()
            canvas.translate((bitmap.width - decor.width) / 2f, (bitmap.height - decor.height).toFloat().let { if (decor.height < bitmap.height) it / 2 else 0f })
            decor.draw(canvas)
            canvas.restore()
        }
        dir.mkdirs()
        val file = File(dir, "$name.png")
        FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        return file
    }
}
