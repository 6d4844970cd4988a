/*
 * Fills dialog_confirm through CommonDialog's helpers. setOnUpdateClickListener binds tv_confirm,
 * and neither button dismisses the dialog unless its listener does.
 */
package com.melrirex.supper.basecommon.widget

import android.content.Context
import com.melrirex.supper.basecommon.R

/**
 * 确认框：提示内容、确定、取消
 */
class ConfirmDialog(context: Context) : CommonDialog(context, R.layout.dialog_confirm) {

    fun setContent(content: String) = text(R.id.tv_content, content)

    fun setOnUpdateClickListener(listener: () -> Unit) = click(R.id.tv_confirm, listener)

    fun setOnCancelClickListener(listener: () -> Unit) = click(R.id.tv_cancel, listener)
}
