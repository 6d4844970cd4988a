/*
 * Bottom-sheet picker over the provinces' names. province follows the selection through the
 * picker's value listener or setProvince. The setters return the dialog for chaining, and a caller
 * reads province inside its confirm listener.
 */
package com.melrirex.supper.basecommon.widget

import android.content.Context
import android.graphics.Color
import android.view.View
import android.widget.TextView
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.melrirex.base.widget.NumberPickerView
import com.melrirex.supper.basecommon.R
import com.melrirex.supper.basecommon.bean.ProvinceBean

/**
 * 省份选择（一列）；需要至少一个省份
 */
class ProvincePickDialog(context: Context, provinces: List<ProvinceBean>) :
    BottomSheetDialog(context, R.style.BottomSheetDialogStyle) {

    private val provinceName = provinces.map { it.name }

    /**
     * Defaults to the first name; only the picker listener and setProvince change it.
     */
    var province: String = provinceName[0]
        private set

    init {
        setContentView(R.layout.dialog_province_pick)
        // The sheet container is made transparent so only the layout's own background shows; if
        // the view is absent nothing happens.
        delegate.findViewById<View>(com.google.android.material.R.id.design_bottom_sheet)
            ?.setBackgroundColor(Color.TRANSPARENT)
        findViewById<TextView>(R.id.tv_cancel)!!.setOnClickListener { dismiss() }
        findViewById<NumberPickerView>(R.id.npv_year)!!.refreshByNewDisplayedValues(provinceName.toTypedArray())
        // newVal indexes provinceName directly because the picker shows that same list in the same
        // order.
        findViewById<NumberPickerView>(R.id.npv_year)!!.setOnValueChangedListener { _, _, newVal ->
            province = provinceName[newVal]
        }
    }

    fun setTitle(title: String): ProvincePickDialog {
        findViewById<TextView>(R.id.tv_title)!!.text = title
        return this
    }

    fun setConfirmClick(listener: View.OnClickListener): ProvincePickDialog {
        // Confirm does not dismiss the dialog; the listener has to.
        findViewById<TextView>(R.id.tv_confirm)!!.setOnClickListener(listener)
        return this
    }

    /**
     * 选中该省份；没有这个省份时保持当前选择
     */
    fun setProvince(name: String): ProvincePickDialog {
        // Example: with names [A, B], setProvince("B") selects index 1; an unknown name gives -1.
        val index = provinceName.indexOf(name)
        if (index >= 0) {
            findViewById<NumberPickerView>(R.id.npv_year)!!.value = index
            province = name
        }
        return this
    }
}
