/*
 * Shows a bottom sheet with two linked wheels, provinces and the chosen province's cities, built
 * from the list passed in. Init selects index 0 in both wheels. Turning the province wheel
 * rebuilds the shared cityName list through getCity and resets the city to its first entry. The
 * province and city fields hold the current picks for the confirm handler to read, and setTitle,
 * setConfirmClick and setCity return the dialog for chaining.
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
import com.melrirex.supper.basecommon.bean.ProvinceBean

class CityPickDialog(context: Context, private val provinces: List<ProvinceBean>) :
    BottomSheetDialog(context, R.style.BottomSheetDialogStyle) {

    private val provinceName: ArrayList<String> = ArrayList()
    private val cityName: ArrayList<String> = ArrayList()

    lateinit var province: String
        private set
    lateinit var city: String
        private set

    init {
        setContentView(R.layout.dialog_city_pick)
        // Clears the sheet container's own background so only the inflated layout's background is
        // drawn.
        val design_bottom_sheet =
            delegate.findViewById<View>(com.google.android.material.R.id.design_bottom_sheet);
        design_bottom_sheet?.setBackgroundColor(Color.TRANSPARENT);
        findViewById<TextView>(R.id.tv_cancel)!!.setOnClickListener { dismiss() }
        for (bean in provinces) {
            Log.e("tag", "-----------${bean.name}------------${provinces.size}----------")
            provinceName.add(bean.name)
        }
        findViewById<NumberPickerView>(R.id.npv_year)!!.refreshByNewDisplayedValues(
            provinceName.toTypedArray()
        )
        findViewById<NumberPickerView>(R.id.npv_year)!!.value = 0
        // Reading index 0 requires at least one province with at least one city, or construction
        // throws.
        province = provinceName[0];
        getCity(0)
        findViewById<NumberPickerView>(R.id.npv_month)!!.refreshByNewDisplayedValues(
            cityName.toTypedArray()
        )
        city = cityName[0]
        findViewById<NumberPickerView>(R.id.npv_year)!!.setOnValueChangedListener { picker, oldVal, newVal ->
            getCity(newVal)
            findViewById<NumberPickerView>(R.id.npv_month)!!.refreshByNewDisplayedValues(cityName.toTypedArray())
            province = provinceName[newVal]
            city = cityName[0];
        }

        findViewById<NumberPickerView>(R.id.npv_month)!!.setOnValueChangedListener { picker, oldVal, newVal ->
            city = cityName[newVal]
        }
    }

    /**
     * Refills cityName in place, so the city listener always indexes the cities of the province
     * last loaded.
     */
    private fun getCity(pos: Int) {
        cityName.clear()
        for (item in provinces[pos].city) {
            cityName.add(item.name)
        }
    }


    fun setTitle(title: String): CityPickDialog {
        findViewById<TextView>(R.id.tv_title)!!.text = title
        return this
    }

    fun setConfirmClick(listener: View.OnClickListener): CityPickDialog {
        findViewById<TextView>(R.id.tv_confirm)!!.setOnClickListener(listener)
        return this
    }

    /**
     * Preselects by exact name match, and a name that matches nothing leaves the selection
     * unchanged. Both searches start at index 1, so matching the first entry of either list
     * changes nothing. A city of empty or "--" keeps the province's first city.
     */
    fun setCity(province: String, city: String): CityPickDialog {
        for (i in 1 until provinceName.size) {
            if (provinceName[i] == province) {
                findViewById<NumberPickerView>(R.id.npv_year)!!.value = i
                this.province = provinceName[i]
                getCity(i)
                findViewById<NumberPickerView>(R.id.npv_month)!!.refreshByNewDisplayedValues(
                    cityName.toTypedArray()
                )
                this.city = cityName[0];
            }
        }
        if (city.isNotEmpty() && city != "--") {
            for (i in 1 until cityName.size) {
                if (cityName[i] == city) {
                    findViewById<NumberPickerView>(R.id.npv_month)!!.value = i
                    this.city = cityName[i]
                }
            }
        }
        return this
    }

}
