/*
 * Plays one video full screen in landscape, taking the url and title from the launching intent and
 * closing at once if the url is empty.
 */
package com.melrirex.superapp.info.activity

import android.content.pm.ActivityInfo
import android.widget.Toast

import cn.jzvd.JZUtils
import cn.jzvd.Jzvd

import com.melrirex.base.base.BaseActivity
import com.melrirex.base.utils.ToastUtil
import com.melrirex.superapp.info.R
import kotlinx.android.synthetic.main.activity_full_screen.*

class FullScreenActivity : BaseActivity() {
    override fun getLayoutId() = R.layout.activity_full_screen

    override fun initView() {
        super.initView()
        val title = intent.getStringExtra("title")
        val url = intent.getStringExtra("url").orEmpty()
        // orEmpty turns a missing extra into "", so a missing url and an empty url both show the
        // toast and finish. The return stops setup on the finishing activity.
        if (url.isEmpty()) {
            ToastUtil.showToast(
                getString(R.string.invalid_video_link),
                Toast.LENGTH_SHORT
            )
            finish()
            return
        }
        // Landscape and a hidden status bar are set before the player is set up in full-screen
        // mode.
        JZUtils.setRequestedOrientation(this, ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)
        JZUtils.hideStatusBar(this)
        videoplayer.setUp(url, title, Jzvd.SCREEN_FULLSCREEN)
        videoplayer.changeStartButtonSize(resources.getDimension(R.dimen.jz_start_button_w_h_normal).toInt())
        // Both the back button and the full-screen toggle close the activity, because leaving full
        // screen here means leaving the player.
        videoplayer.backButton.setOnClickListener {
            finish()
        }
        videoplayer.fullscreenButton.setOnClickListener {
            finish()
        }
        // Playback starts straight away, without waiting for the user to press start.
        videoplayer.startVideo()
    }
}
