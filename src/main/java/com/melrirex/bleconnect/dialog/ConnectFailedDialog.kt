/*
 * A CommonDialog with two tappable texts whose handlers are attached through click.
 */
package com.melrirex.bleconnect.dialog

import android.content.Context
import com.melrirex.bleconnect.R
import com.melrirex.supper.basecommon.widget.CommonDialog

/**
 * 蓝牙连接失败：查看原因（0）或确定
 */
class ConnectFailedDialog(context: Context) : CommonDialog(context, R.layout.dialog_connect_failed) {

    /**
     * The listener always gets 0, the code for the reason text.
     */
    fun setOnTextClickListener(listener: (Int) -> Unit) = click(R.id.tv_fail_reason) { listener(0) }

    fun setOkClickListener(onViewClick: () -> Unit) = click(R.id.tv_ok, onViewClick)
}
