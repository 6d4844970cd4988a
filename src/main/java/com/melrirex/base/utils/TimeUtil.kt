/*
 * Builds month and day lists as strings for a NumberPickerView, loads them into it and returns
 * them. Both lists are compared against the current date.
 */
package com.melrirex.base.utils

import android.content.Context
import com.melrirex.base.widget.NumberPickerView
import java.util.Calendar

/**
 * 日期选择器的月、日列表：当年当月时，toToday 为真列到今天为止，否则从今天开始
 */
class TimeUtil(private val context: Context) {

    fun changeMonth(picker: NumberPickerView, year: Int, toToday: Boolean): Array<String> {
        val now = Calendar.getInstance()
        val range = if (year == now[Calendar.YEAR]) {
            // Calendar.MONTH is zero-based, so a value of 5 means June, and the range becomes 1..6
            // or 6..12.
            if (toToday) 1..(now[Calendar.MONTH] + 1) else (now[Calendar.MONTH] + 1)..12
        } else 1..12
        val months = range.map { it.toString() }.toTypedArray()
        picker.refreshByNewDisplayedValues(months)
        return months
    }

    fun changeDay(picker: NumberPickerView, year: Int, month: Int, toToday: Boolean): Array<String> {
        val now = Calendar.getInstance()
        // The month argument is 1-based, so month - 1 is passed. getActualMaximum gives 28 or 29
        // for February depending on the year.
        val lastDay = Calendar.getInstance().apply { set(year, month - 1, 1) }.getActualMaximum(Calendar.DAY_OF_MONTH)
        val range = if (year == now[Calendar.YEAR] && month == now[Calendar.MONTH] + 1) {
            if (toToday) 1..now[Calendar.DAY_OF_MONTH] else now[Calendar.DAY_OF_MONTH]..lastDay
        } else 1..lastDay
        val days = range.map { it.toString() }.toTypedArray()
        picker.refreshByNewDisplayedValues(days)
        return days
    }
}
