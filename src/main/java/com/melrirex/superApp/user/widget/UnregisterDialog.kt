/*
 * Confirmation dialog for unregistering. Its layout has a cancel button that only dismisses the
 * dialog, and a confirm button whose action the caller supplies through setOnConfirmClickListener.
 */
package com.melrirex.superApp.user.widget

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.view.Window
import android.widget.TextView

import com.melrirex.superApp.user.R

class UnregisterDialog(context: Context) : Dialog(context) {

    init {
        // requestFeature has to come before setContentView, because the window rejects feature
        // requests once content is added. The transparent background lets the layout draw its own
        // shape.
        window?.requestFeature(Window.FEATURE_NO_TITLE)
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        setContentView(R.layout.dialog_unregister)

        findViewById<TextView>(R.id.tv_cancel).setOnClickListener {
            dismiss()
        }
    }

    /**
     * Confirm does not dismiss the dialog by itself; the listener must call dismiss if the dialog
     * should close.
     */
    fun setOnConfirmClickListener(listener: View.OnClickListener) {
        findViewById<TextView>(R.id.tv_confirm).setOnClickListener(listener)
    }

}
