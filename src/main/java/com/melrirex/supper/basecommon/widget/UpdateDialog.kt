/*
 * Update prompt that turns from buttons into a progress view. Callers fill the text and listeners
 * and call showCancelBtn with the force flag. They then call showDownloadView when downloading
 * starts and setProgress as it advances.
 */
package com.melrirex.supper.basecommon.widget

import android.content.Context
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import com.melrirex.supper.basecommon.R

/**
 * 版本更新：更新说明、立即更新、取消（强制更新时没有取消）；开始下载后显示进度
 */
class UpdateDialog(context: Context) : CommonDialog(context, R.layout.dialog_update) {

    fun setUpdateContent(content: String) = text(R.id.tv_update_content, content)

    fun setOnUpdateClickListener(listener: () -> Unit) = click(R.id.tv_update, listener)

    fun setOnCancelClickListener(listener: () -> Unit) = click(R.id.tv_cancel, listener)

    /**
     * @param isforce 1 强制更新：不显示取消，也不能返回关闭
     */
    fun showCancelBtn(isforce: Int) {
        // Any value other than 1 counts as optional; for example, 0 shows cancel and lets back
        // close the dialog.
        val force = isforce == 1
        findViewById<TextView>(R.id.tv_cancel).visibility = if (force) View.GONE else View.VISIBLE
        setCancelable(!force)
    }

    fun showDownloadView() {
        findViewById<View>(R.id.ll_buttons).visibility = View.GONE
        findViewById<View>(R.id.ll_progress).visibility = View.VISIBLE
        // Once downloading has started, back can no longer close the dialog, whatever
        // showCancelBtn chose.
        setCancelable(false)
    }

    /**
     * @param progress 0..100
     */
    fun setProgress(progress: Int) {
        findViewById<ProgressBar>(R.id.pb_download).progress = progress
        // The value is shown as given, so 42 becomes 42%; nothing clamps it.
        findViewById<TextView>(R.id.tv_progress).text = "$progress%"
    }
}
