/*
 * Shows a title-less dialog that cannot be cancelled, with a content text and three buttons;
 * cancel and already-set dismiss it unless a caller supplies its own listener.
 */
package com.melrirex.supper.basecommon.widget

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.view.Window
import android.widget.TextView
import com.melrirex.supper.basecommon.R

class PermissionDialog(context: Context) :
    Dialog(context) {
    init {
        // The no-title feature must be requested before setContentView adds content.
        this.window?.requestFeature(Window.FEATURE_NO_TITLE)
        this.window?.setBackgroundDrawable(
            ColorDrawable(
                Color.TRANSPARENT
            )
        );
        // Back press and outside touches cannot close it, so a button must call dismiss.
        this.setCancelable(false)
        this.setContentView(R.layout.dialog_permission)
        (findViewById<TextView>(R.id.tv_cancel)!!).setOnClickListener {
            dismiss()
        }
        (findViewById<TextView>(R.id.tv_already_set)!!).setOnClickListener {
            // Setting a listener through setAlreadySetClickListener or setCancelClickListener
            // replaces this default dismiss, so that listener must close the dialog itself.
            dismiss()
        }
    }

    fun setContent(content: String){
        (findViewById<TextView>(R.id.tv_content)!!).text = content
    }

    //去设置
    fun setGoToSetClickListener(listener: View.OnClickListener){
        (findViewById<TextView>(R.id.tv_go_to_set)!!).setOnClickListener(listener)
    }

    //已授权
    fun setAlreadySetClickListener(listener: View.OnClickListener){
        (findViewById<TextView>(R.id.tv_already_set)!!).setOnClickListener(listener)
    }

    //取消
    fun setCancelClickListener(listener: View.OnClickListener){
        (findViewById<TextView>(R.id.tv_cancel)!!).setOnClickListener(listener)
    }
}
