/*
 * Shows a bottom sheet with three linked wheels for province, city and area, built from the
 * province list passed in; the area wheel is hidden when showArea is false. Init selects index 0
 * in every wheel. The province listener reloads cities and the first city's areas, and the city
 * listener reloads areas using the province wheel's current value. getCity refills the shared
 * cityName list, while getArea swaps areaName for the chosen city's list. The province, city and
 * area fields hold the picked names for the confirm handler, and setTitle and setConfirmClick
 * return the dialog for chaining.
 */
package com.melrirex.supper.basecommon.widget

import android.content.Context
import android.graphics.Color
import android.util.Log
import android.view.View
import android.widget.TextView
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.melrirex.base.widget.NumberPickerView
import com.melrirex.supper.basecommon.R
import com.melrirex.supper.basecommon.bean.CityBean
import com.melrirex.supper.basecommon.bean.ProvinceBean

class LocationPickDialog(
    context: Context,
    private val provinces: List<ProvinceBean>,
    showArea: Boolean
) :
    BottomSheetDialog(context, R.style.BottomSheetDialogStyle) {

    private val provinceName: ArrayList<String> = ArrayList()
    private val cityName: ArrayList<String> = ArrayList()
    private var areaName: ArrayList<String> = ArrayList()

    /**
     * These start empty and are filled in init from the first province, city and area.
     */
    var province: String = ""
        private set

    var city: String = ""
        private set
    var area: String = ""
        private set

    init {
        setContentView(R.layout.dialog_location_pick)
        val design_bottom_sheet =
            delegate.findViewById<View>(com.google.android.material.R.id.design_bottom_sheet);
        design_bottom_sheet?.setBackgroundColor(Color.TRANSPARENT);
        findViewById<TextView>(R.id.tv_cancel)!!.setOnClickListener { dismiss() }
        for (bean in provinces) {
            Log.e("tag", "-----------${bean.name}------------${provinces.size}----------")
            provinceName.add(bean.name)
        };

        findViewById<NumberPickerView>(R.id.npv_year)!!.refreshByNewDisplayedValues(
            provinceName.toTypedArray()
        )
        findViewById<NumberPickerView>(R.id.npv_year)!!.value = 0
        // Reading index 0 of each list requires at least one province whose first city has at
        // least one area, or construction throws.
        province = provinceName.get(0);
        getCity(0);
        findViewById<NumberPickerView>(R.id.npv_month)!!.refreshByNewDisplayedValues(
            cityName.toTypedArray()
        )
        city = cityName.get(0)
        getArea(0, 0);
        findViewById<NumberPickerView>(R.id.npv_day)!!.refreshByNewDisplayedValues(
            areaName.toTypedArray()
        )
        area = areaName.get(0)
        findViewById<NumberPickerView>(R.id.npv_year)!!.setOnValueChangedListener { picker, oldVal, newVal ->
            getCity(newVal);
            // An empty list skips the refresh, so the wheel keeps showing its previous entries.
            if (cityName.isNotEmpty()) {
                findViewById<NumberPickerView>(R.id.npv_month)!!.refreshByNewDisplayedValues(cityName.toTypedArray())
            }

            getArea(newVal, 0)
            if (areaName.isNotEmpty()) {
                findViewById<NumberPickerView>(R.id.npv_day)!!.refreshByNewDisplayedValues(areaName.toTypedArray())
            }

            province = provinceName.get(newVal);
            city = cityName.get(0)
            area = areaName.get(0)
        }

        findViewById<NumberPickerView>(R.id.npv_month)!!.setOnValueChangedListener { picker, oldVal, newVal ->
            getArea(findViewById<NumberPickerView>(R.id.npv_year)!!.value, newVal)
            if (areaName.isNotEmpty()) {
                findViewById<NumberPickerView>(R.id.npv_day)!!.refreshByNewDisplayedValues(areaName.toTypedArray())
            }
            city = cityName.get(newVal)
            area = areaName.get(0)
        }

        // Without areas, the third wheel, its label and divider are hidden, yet area is still set
        // to the first area of each chosen city.
        if (showArea) {
            findViewById<NumberPickerView>(R.id.npv_day)!!.setOnValueChangedListener { picker, oldVal, newVal ->
                area = areaName.get(newVal)
            }
        } else {
            findViewById<NumberPickerView>(R.id.npv_day)!!.setVisibility(View.GONE)
            findViewById<TextView>(R.id.tv_day)!!.setVisibility(View.GONE)
            findViewById<View>(R.id.v_l_2)!!.setVisibility(View.GONE)
        }

    }

    private fun getCity(pos: Int) {
        cityName.clear()
        val tempCity: List<CityBean> = provinces[pos].city
        for (item in tempCity) {
            cityName.add(item.name)
        }
    }

    /**
     * A cast, not a copy, so areaName becomes the bean's own area list object.
     */
    private fun getArea(provincePos: Int, cityPos: Int) {
        areaName = provinces[provincePos].city[cityPos].area as ArrayList<String>
    }


    fun setTitle(title: String): LocationPickDialog {
        findViewById<TextView>(R.id.tv_title)!!.text = title
        return this
    }

    fun setConfirmClick(listener: View.OnClickListener): LocationPickDialog {
        findViewById<TextView>(R.id.tv_confirm)!!.setOnClickListener(listener)
        return this
    }

}
