/*
 * Extends CommonDialog with an editable device-name field and a confirm action bound to
 * tv_confirm.
 */
package com.melrirex.superApp.main.widget

import android.content.Context
import android.widget.EditText
import com.melrirex.superApp.main.R
import com.melrirex.supper.basecommon.widget.CommonDialog

/**
 * 修改设备名称：输入框和确定
 */
class DeviceNameDialog(context: Context) : CommonDialog(context, R.layout.dialog_device_name) {

    /**
     * Has no backing field: each get or set goes straight to the EditText, so reads return
     * whatever is currently typed.
     */
    var deviceName: String?
        get() = findViewById<EditText>(R.id.et_device_name).text.toString()
        set(name) = findViewById<EditText>(R.id.et_device_name).setText(name)

    fun setOnConfirmClickListener(listener: () -> Unit) = click(R.id.tv_confirm, listener)
}
