/*
 * Bottom-sheet picker for one value out of a string array, shown on a single wheel that does not
 * wrap. setTextArray must be called to fill the wheel, and the confirm listener reads the choice
 * through getValue or getValueIndex. The setters return the dialog for chaining.
 */
package com.melrirex.base.widget

import android.content.Context
import android.graphics.Color
import android.view.View
import android.widget.TextView
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.melrirex.base.R

class ValuePickDialog(context: Context) : BottomSheetDialog(context, R.style.BottomSheetDialogStyle) {

    private var values: Array<String>? = null

    init {
        setContentView(R.layout.dialog_value_pick)
        delegate.findViewById<View>(R.id.design_bottom_sheet)?.setBackgroundColor(
            Color.TRANSPARENT
        )
        findViewById<TextView>(R.id.tv_cancel)!!.setOnClickListener { dismiss() }
    }

    fun setTextArray(array: Array<String>): ValuePickDialog {
        values = array
        // Wheel values are indexes 0..size-1 into this array, starting at the first entry, and
        // getValue maps the index back to its string.
        findViewById<NumberPickerView>(R.id.npv_value)!!.displayedValues = array
        findViewById<NumberPickerView>(R.id.npv_value)!!.minValue = 0
        findViewById<NumberPickerView>(R.id.npv_value)!!.maxValue = array.size - 1
        findViewById<NumberPickerView>(R.id.npv_value)!!.value = 0 //最初
        findViewById<NumberPickerView>(R.id.npv_value)!!.wrapSelectorWheel = false
        return this
    }

    fun setTitle(title: String): ValuePickDialog {
        findViewById<TextView>(R.id.tv_title)!!.text = title
        return this
    }

    fun setConfirmClick(listener: View.OnClickListener): ValuePickDialog {
        findViewById<TextView>(R.id.tv_confirm)!!.setOnClickListener(listener)
        return this
    }

    fun getValue(): String? {
        // Returns null when setTextArray was never called, because values is then still null.
        return values?.get(getValueIndex())
    }

    fun getValueIndex(): Int {
        return findViewById<NumberPickerView>(R.id.npv_value)!!.value
    }

}
