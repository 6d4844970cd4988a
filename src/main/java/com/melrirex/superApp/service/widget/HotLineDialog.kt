/*
 * Shows a dialog that cannot be cancelled, with no title and a transparent window background. Its
 * call button opens the phone dialer prefilled with the hot line number from string resources, and
 * its cancel button just closes the dialog. Both buttons dismiss the dialog after acting.
 */
package com.melrirex.superapp.service.widget

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.view.Window
import android.widget.TextView
import com.melrirex.superapp.service.R

class HotLineDialog(context: Context) : Dialog(context) {

    init {
        // The feature request has to come before setContentView, or the window throws.
        window?.requestFeature(Window.FEATURE_NO_TITLE)
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        setContentView(R.layout.dialog_hot_line)
        setCancelable(false)
        val tvCall: TextView = findViewById(R.id.tv_call)
        tvCall.setOnClickListener {
            callPhone(context.getString(R.string.hot_line_num))
            dismiss()
        }
        val tvCancel: TextView = findViewById(R.id.tv_cancel)
        tvCancel.setOnClickListener {
            dismiss()
        }
    }

    private fun callPhone(phoneNum : String){

        // ACTION_DIAL only fills in the dialer, and the user still places the call.
        val intent = Intent(Intent.ACTION_DIAL)
        intent.data = Uri.parse("tel:${phoneNum}")
        context.startActivity(intent)
    }
}
