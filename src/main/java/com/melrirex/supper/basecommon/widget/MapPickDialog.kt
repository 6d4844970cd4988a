/*
 * Bottom sheet with three navigation choices for one destination, given as latitude and longitude
 * strings plus a name. Each choice passes those same values to a different NavigationUtil method
 * and then closes the sheet.
 */
package com.melrirex.supper.basecommon.widget

import android.content.Context
import android.graphics.Color
import android.view.View
import android.widget.TextView

import com.google.android.material.bottomsheet.BottomSheetDialog
import com.melrirex.supper.basecommon.R
import com.melrirex.supper.basecommon.util.NavigationUtil

class MapPickDialog(context: Context, val lat: String, val lon: String, val destination: String) :
    BottomSheetDialog(context, R.style.BottomSheetDialogStyle) {
    init {
        // The layout must be set before the lookups below, which use !! and throw if an id is
        // absent from it.
        setContentView(R.layout.dialog_map)
        // 通过delegate将底部弹框的背景设为透明
        delegate.findViewById<View>(R.id.design_bottom_sheet)?.setBackgroundColor(Color.TRANSPARENT)
        findViewById<TextView>(R.id.tv_gaode)!!.setOnClickListener {
            NavigationUtil.toGodeMNavigation(context, lat, lon, destination)
            dismiss()
        }
        findViewById<TextView>(R.id.tv_tengxun)!!.setOnClickListener {
            NavigationUtil.toTencentNavigation(context, lat, lon, destination)
            dismiss()
        }
        findViewById<TextView>(R.id.tv_baidu)!!.setOnClickListener {
            NavigationUtil.toBaiduNavigation(context, lat, lon, destination)
            dismiss()
        }
    }
}
