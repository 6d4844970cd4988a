/*
 * Binds the two buttons of dialog_reconnection through CommonDialog; neither dismisses the dialog
 * unless its listener does.
 */
package com.melrirex.supper.basecommon.widget

import android.content.Context
import com.melrirex.supper.basecommon.R

/**
 * 设备离线：重新配网或取消
 */
class ReconnectionDialog(context: Context) : CommonDialog(context, R.layout.dialog_reconnection) {

    fun setOnReconnectClickListener(listener: () -> Unit) = click(R.id.tv_reconnect, listener)

    fun setOnCancelClickListener(listener: () -> Unit) = click(R.id.tv_cancel, listener)
}
