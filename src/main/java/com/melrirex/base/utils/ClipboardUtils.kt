/*
 * Puts plain text on the system clipboard through BaseApp's context, so BaseApp must have been
 * created first.
 */
package com.melrirex.base.utils

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import com.melrirex.base.base.BaseApp

object ClipboardUtils {
    fun copyText(text: CharSequence?) {
        val manager = BaseApp.getContext().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        manager.setPrimaryClip(ClipData.newPlainText("text", text))
    }
}
