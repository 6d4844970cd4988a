/*
 * Fills and wires dialog_reconnection_ble through CommonDialog's text and click helpers.
 * tv_reconnect takes both a label and a listener, and no button dismisses the dialog unless its
 * listener does.
 */
package com.melrirex.supper.basecommon.widget

import android.content.Context
import com.melrirex.supper.basecommon.R

/**
 * 蓝牙连接失败：自动重连、手动重连或取消
 */
class ReconnectionBleDialog(context: Context) : CommonDialog(context, R.layout.dialog_reconnection_ble) {

    fun setTitle(title: String) = text(R.id.tv_title, title)

    fun setContent(content: String) = text(R.id.tv_content, content)

    fun setReconnectText(reconnect: String) = text(R.id.tv_reconnect, reconnect)

    fun setOnReconnectClickListener(listener: () -> Unit) = click(R.id.tv_reconnect, listener)

    fun setOnHandReconnectClickListener(listener: () -> Unit) = click(R.id.tv_hand_reconnect, listener)

    fun setOnCancelClickListener(listener: () -> Unit) = click(R.id.tv_cancel, listener)
}
