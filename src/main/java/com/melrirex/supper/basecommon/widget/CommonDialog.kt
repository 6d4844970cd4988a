/*
 * Base for the layout-backed dialogs. text and click look up a TextView by id in the subclass's
 * layout, and click only runs the listener, so dismissing is up to the caller.
 */
package com.melrirex.supper.basecommon.widget

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Window
import android.widget.TextView

/**
 * 居中的圆角弹框：无标题、透明窗口背景
 */
open class CommonDialog(context: Context, layoutId: Int) : Dialog(context) {

    init {
        // requestFeature has to run before setContentView, which is why the init keeps this order.
        window?.requestFeature(Window.FEATURE_NO_TITLE)
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        setContentView(layoutId)
    }

    protected fun text(id: Int, text: String) {
        findViewById<TextView>(id).text = text
    }

    protected fun click(id: Int, listener: () -> Unit) {
        findViewById<TextView>(id).setOnClickListener { listener() }
    }
}
