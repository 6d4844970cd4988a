/*
 * Shows a toast on the application context, so no Activity is needed. Null or empty text shows
 * nothing.
 */
package com.melrirex.base.utils

import android.widget.Toast
import com.melrirex.base.base.BaseApp

object ToastUtil {
    /**
     * @param duration 0 短，1 长（Toast.LENGTH_SHORT / LENGTH_LONG）
     */
    @JvmStatic
    fun showToast(msg: String?, duration: Int) {
        if (msg.isNullOrEmpty()) {
            return
        }
        Toast.makeText(BaseApp.getContext(), msg, duration).show()
    }
}
