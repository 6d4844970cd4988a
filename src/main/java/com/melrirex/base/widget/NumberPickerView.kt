/*
 * A NumberPicker whose entries can be swapped for a new set of strings.
 */
package com.melrirex.base.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.NumberPicker

/**
 * 滚轮选择器
 */
class NumberPickerView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    NumberPicker(context, attrs) {

    init {
        descendantFocusability = FOCUS_BLOCK_DESCENDANTS
    }

    /**
     * 换一组显示的文字，选中第一项
     */
    fun refreshByNewDisplayedValues(values: Array<String>?) {
        if (values.isNullOrEmpty()) return
        // The old values are cleared before the range changes, so they are never read against a
        // range longer than they are.
        displayedValues = null
        minValue = 0
        maxValue = values.size - 1
        displayedValues = values
        value = 0
    }
}
