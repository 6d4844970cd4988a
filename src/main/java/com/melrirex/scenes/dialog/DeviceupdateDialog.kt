/*
 * Shows a modal dialog during a device upgrade: a ten-minute animation fills a circular progress
 * bar while a handler asks the view model for the serial number's task status once a second. The
 * status LiveData, observed with the activity as owner, closes the dialog on a final status and
 * informs the listener. Pressing Back twice within two seconds leaves early, and every close goes
 * through dismiss, which stops both polling and animation.
 */
package com.melrirex.scenes.dialog

import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Handler
import android.view.KeyEvent
import android.view.Window
import android.widget.TextView
import android.animation.ObjectAnimator
import androidx.interpolator.view.animation.FastOutSlowInInterpolator
import com.blankj.utilcode.util.ToastUtils
import com.melrirex.base.utils.floatDecimalDouble
import com.melrirex.base.widget.CircleProgressBar
import com.melrirex.scenes.R
import com.melrirex.scenes.activity.DeviceUpdateDescActivity
import com.melrirex.scenes.viewmodel.DevcieUpdateViewModel

class DeviceupdateDialog(sn: String,
                         activity: DeviceUpdateDescActivity,
                         mDevcieUpdateViewModel: DevcieUpdateViewModel,
                         listener: DeviceupdateDialogListener?) : Dialog(activity) {

    /**
     * Time of the last Back press in milliseconds; starting at zero puts the first press far
     * outside the two-second window.
     */
    var backTime = 0L
    var listener: DeviceupdateDialogListener? = null
    lateinit var circleProgressBar: CircleProgressBar
    lateinit var progressTv: TextView
    lateinit var progressStatusTv: TextView
    var handler: Handler? = null
    var animator: ObjectAnimator? = null

    init {
        this.listener = listener
        window?.requestFeature(Window.FEATURE_NO_TITLE)
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        setCancelable(false)
        setContentView(R.layout.dialog_device_update)
        circleProgressBar = findViewById(R.id.circleProgressBar)
        progressTv = findViewById(R.id.progressTv)
        progressStatusTv = findViewById(R.id.progressStatusTv)

        // 600,000 is both the bar maximum and the animation duration in milliseconds, so the bar
        // fills over ten minutes whatever the real upgrade progress is.
        val maxProgress = (60 * 10 * 1000)
        circleProgressBar.setMaxProgress(maxProgress)

        val animation = ObjectAnimator.ofInt(
            circleProgressBar,
            "Progress", 0, maxProgress
        ).apply {
            interpolator = FastOutSlowInInterpolator()
            duration = maxProgress.toLong()
            addUpdateListener {
                val p = it.animatedValue as Int
                // Example: an animated value of 300,000 gives 300000 / 600000 * 100 = 50.0, which
                // floatDecimalDouble formats before the percent sign is appended.
                progressTv.text =
                    "${floatDecimalDouble((p.toFloat() / maxProgress * 100).toDouble())}%"
            }
        }
        mDevcieUpdateViewModel.mGetTaskStatusResponse.observe(activity) {
            // Any status other than 2, 3 or 6 is ignored, so the polling and the animation keep
            // running.
            when (it.cenTask) {
                2 -> {
                    //失败
                    handler?.removeCallbacksAndMessages(null)
                    dismiss()
                    ToastUtils.showShort("升级失败")
                    this@DeviceupdateDialog.listener?.dismissListener(false)
                }
                3 -> {
                    //成功
                    handler?.removeCallbacksAndMessages(null)
                    dismiss()
                    ToastUtils.showShort("升级成功")
                    this@DeviceupdateDialog.listener?.dismissListener(false)
                }
                6 -> {
                    //无升级任务
                    handler?.removeCallbacksAndMessages(null)
                    dismiss()
                    ToastUtils.showShort("无升级任务")
                    this@DeviceupdateDialog.listener?.dismissListener(false)
                }
                else -> {
                }
            }
        }
        // Created before the first post; with no argument the Handler uses the current thread's
        // Looper, so polling runs on the thread that built the dialog.
        handler = Handler()
        animation.start()
        animator = animation
        // Polls the upgrade task status until a final state dismisses the dialog
        handler?.post(object : Runnable {
            override fun run() {
                mDevcieUpdateViewModel.getTaskStatus(sn)
                // Re-posting itself after each request means one request goes out at once and then
                // one every 1000 ms, until removeCallbacksAndMessages clears the queue.
                this@DeviceupdateDialog.handler?.postDelayed(this, 1000)
            }
        })
    }

    override fun onKeyUp(
        keyCode: Int,
        event: KeyEvent
    ): Boolean {
        // Back is consumed here and never reaches super, so with setCancelable(false) a single
        // press cannot close the dialog.
        return if (keyCode == KeyEvent.KEYCODE_BACK) {
            val backSpaceTime = System.currentTimeMillis() - backTime
            backTime = System.currentTimeMillis()
            // Example: presses 1,500 ms apart close the dialog and report true to the listener;
            // presses 2,500 ms apart only show the toast and restart the window.
            if (backSpaceTime < 2000) {
                dismiss()
                listener?.dismissListener(true)
            } else {
                ToastUtils.showShort("再次返回就退出界面")
            }
            true
        } else {
            super.onKeyUp(keyCode, event)
        }
    }

    override fun dismiss() {
        super.dismiss()
        // Stops the status polling and the progress animation on every close path, including the
        // Back exit.
        handler?.removeCallbacksAndMessages(null)
        animator?.cancel()
    }
}
