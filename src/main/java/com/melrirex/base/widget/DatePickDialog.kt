/*
 * Bottom-sheet date picker with year, month and day wheels built from string arrays. setYearLimit
 * must run before the getters mean anything. It fills the wheels through TimeUtil, selects their
 * first or last entries and registers listeners that turn wheel indexes back into the year, month
 * and day fields. A year change rebuilds months and then days, and a month change rebuilds days.
 * setTitle, setConfirmClick and setYearLimit return the dialog for chaining, and the confirm
 * listener reads the result through the zero-padded getters.
 */
package com.melrirex.base.widget

import android.content.Context
import android.graphics.Color
import android.view.View
import android.widget.TextView
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.melrirex.base.R
import com.melrirex.base.utils.TimeUtil
import java.util.Calendar

class DatePickDialog(context: Context) : BottomSheetDialog(context, R.style.BottomSheetDialogStyle) {
    private var timeUtil: TimeUtil

    /**
     * These fields hold the selected date, not wheel indexes. Until setYearLimit runs they stay at
     * year 0, month 1, day 1.
     */
    private var year: Int = 0
    private var month: Int = 1
    private var day: Int = 1

    /**
     * These are the arrays currently shown on each wheel. The listeners index into them with the
     * wheel value, so each one must match its wheel's entries.
     */
    private var years: Array<String>? = null
    private var months: Array<String>? = null
    private var days: Array<String>? = null

    init {
        setContentView(R.layout.dialog_date_pick)
        // Makes the sheet container transparent, so the layout's own background is what shows.
        delegate.findViewById<View>(R.id.design_bottom_sheet)?.setBackgroundColor(
            Color.TRANSPARENT
        )
        findViewById<TextView>(R.id.tv_cancel)!!.setOnClickListener { dismiss() }
        timeUtil = TimeUtil(this.context)
    }

    /**
     * 设置年限
     * @param isToToday 是否到今天
     */
    fun setYearLimit(isToToday: Boolean): DatePickDialog {
        year = Calendar.getInstance()[Calendar.YEAR]
        // With isToToday, years run from 1970 to the current year, so a current year Y gives
        // Y-1970+1 entries; otherwise only the current and next year are offered. In both cases
        // the current year starts selected, as the last or the first entry.
        years = if (isToToday) {
            val yearCount = year - 1970
            Array(yearCount + 1) { i ->
                val yearItem = 1970 + i
                yearItem.toString()
            }
        } else {
            arrayOf("$year", "${year + 1}")
        }

        findViewById<NumberPickerView>(R.id.npv_year)!!.displayedValues = years
        findViewById<NumberPickerView>(R.id.npv_year)!!.minValue = 0
        findViewById<NumberPickerView>(R.id.npv_year)!!.maxValue = years!!.size - 1
        findViewById<NumberPickerView>(R.id.npv_year)!!.wrapSelectorWheel = false
        if (isToToday) {
            findViewById<NumberPickerView>(R.id.npv_year)!!.value = years!!.size - 1 //末尾
        } else {
            findViewById<NumberPickerView>(R.id.npv_year)!!.value = 0 //最初
        }

        months = timeUtil.changeMonth(findViewById<NumberPickerView>(R.id.npv_month)!!, year, isToToday)
        // Calendar.MONTH counts from 0, so January (0) is stored as 1.
        month = Calendar.getInstance()[Calendar.MONTH] + 1
        findViewById<NumberPickerView>(R.id.npv_month)!!.wrapSelectorWheel = false
        if (isToToday) {
            findViewById<NumberPickerView>(R.id.npv_month)!!.value = months!!.size - 1 //末尾
        } else {
            findViewById<NumberPickerView>(R.id.npv_month)!!.value = 0 //最初
        }
        if (months!!.size == 1) {
            findViewById<NumberPickerView>(R.id.npv_month)!!.refreshByNewDisplayedValues(months)
        }

        days = timeUtil.changeDay(findViewById<NumberPickerView>(R.id.npv_day)!!, year, month, isToToday)
        findViewById<NumberPickerView>(R.id.npv_day)!!.wrapSelectorWheel = false
        if (isToToday) {
            findViewById<NumberPickerView>(R.id.npv_day)!!.value = days!!.size - 1 //末尾
            // Day entries are parsed with toInt, so the arrays from TimeUtil must hold plain
            // numbers or this throws NumberFormatException.
            day = days!![days!!.size - 1].toInt()
        } else {
            findViewById<NumberPickerView>(R.id.npv_day)!!.value = 0 //最初
            day = days!![0].toInt()
        }
        if (days!!.size == 1) {
            findViewById<NumberPickerView>(R.id.npv_day)!!.refreshByNewDisplayedValues(days)
        }

        // Values from the listeners are indexes into the arrays, so each one is read back through
        // its array. A new year or month rebuilds the wheels after it, and the month and day are
        // read back from the rebuilt wheels.
        findViewById<NumberPickerView>(R.id.npv_year)!!.setOnValueChangedListener { picker, oldVal, newVal ->
            year = years!![newVal].toInt()
            months = timeUtil.changeMonth(findViewById<NumberPickerView>(R.id.npv_month)!!, year, isToToday)
            // The month wheel's index after changeMonth is read through the new array, so month
            // matches what the rebuilt wheel shows.
            month = months!![findViewById<NumberPickerView>(R.id.npv_month)!!.value].toInt()
            days = timeUtil.changeDay(findViewById<NumberPickerView>(R.id.npv_day)!!, year, month, isToToday)
            day = days!![findViewById<NumberPickerView>(R.id.npv_day)!!.value].toInt()
        }
        findViewById<NumberPickerView>(R.id.npv_month)!!.setOnValueChangedListener { picker, oldVal, newVal ->
            month = months!![newVal].toInt()
            days = timeUtil.changeDay(findViewById<NumberPickerView>(R.id.npv_day)!!, year, month, isToToday)
            day = days!![findViewById<NumberPickerView>(R.id.npv_day)!!.value].toInt()
        }
        findViewById<NumberPickerView>(R.id.npv_day)!!.setOnValueChangedListener { picker, oldVal, newVal ->
            day = days!![newVal].toInt()
        }
        return this
    }

    fun setTitle(title: String): DatePickDialog {
        findViewById<TextView>(R.id.tv_title)!!.text = title
        return this
    }

    fun setConfirmClick(listener: View.OnClickListener): DatePickDialog {
        // This only sets the click listener. The dialog stays open unless the listener dismisses
        // it, and the listener is where getYear, getMonth and getDay should be read.
        findViewById<TextView>(R.id.tv_confirm)!!.setOnClickListener(listener)
        return this
    }

    fun getYear(): String {
        return year.toString()
    }

    fun getMonth(): String {
        // Single-digit values get a leading zero, so 3 gives "03" and 12 stays "12"; getYear is
        // not padded.
        return if (month > 9) month.toString() else "0$month"
    }

    fun getDay(): String {
        return if (day > 9) day.toString() else "0$day"
    }
}
