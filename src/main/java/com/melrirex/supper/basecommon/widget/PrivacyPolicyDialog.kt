/*
 * Shows a privacy prompt that cannot be cancelled. Links in its content text open agreement pages
 * in an in-app web screen, and its agree and exit buttons do nothing until the caller sets
 * listeners.
 */
package com.melrirex.supper.basecommon.widget

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.view.Window
import android.widget.TextView
import com.alibaba.android.arouter.launcher.ARouter
import com.melrirex.supper.basecommon.R

class PrivacyPolicyDialog(context: Context) : Dialog(context) {

    init {
        this.window?.requestFeature(Window.FEATURE_NO_TITLE)
        this.window?.setBackgroundDrawable(
            ColorDrawable(
                Color.TRANSPARENT
            )
        );
        // With cancelling off, the agree or exit listeners are the only way to close the dialog.
        this.setCancelable(false)
        this.setContentView(R.layout.dialog_privacy_pokicy)
        (findViewById<AutoLinkStyleTextView>(R.id.tv_content)!!).setOnClickCallBack { clickId ->
            when(clickId){
                // Click id 0 opens the service agreement and id 1 the privacy policy, each routed
                // through ARouter to the simple web activity with a url and a localized title;
                // other ids are ignored.
                0 -> ARouter.getInstance().build("/common/activity_simple_web").withString("url", "http://manual.example/help-web/app/agreement.html").withString("title",context.getString(
                    R.string.service_agreement)).navigation()
                1 -> ARouter.getInstance().build("/common/activity_simple_web").withString("url", "http://manual.example/help-web/app/privacy_index.html").withString("title",context.getString(
                    R.string.privacy_policy)).navigation()
                else ->{}
            }
        }
    }

    fun setOnAgreeClickListener(listener: View.OnClickListener){
        (findViewById<TextView>(R.id.tv_agree)!!).setOnClickListener(listener)
    }

    fun setOnExitClickListener(listener: View.OnClickListener){
        (findViewById<TextView>(R.id.tv_exit)!!).setOnClickListener(listener)
    }
}
