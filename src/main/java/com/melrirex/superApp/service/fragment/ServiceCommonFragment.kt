/*
 * Collects a service order for one of three kinds (install, move or repair) and sends it through
 * the view model as an OrderRequestBean. initView hides the fields the chosen kind does not use,
 * wires click and text listeners, and builds the province/city/district tree from the view model's
 * region list. The pickers and text fields write into the fragment's string fields.
 * commitOrderInfo has judgeState copy every input and flag each invalid view through isSelected,
 * then checks those flags before submitting. After the first submit attempt, isJudge makes every
 * edit and every picker confirm re-run judgeState, so the flags follow the user's corrections.
 * When the add-order result arrives, the host activity is finished.
 */
package com.melrirex.superapp.service.fragment

import android.Manifest
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import com.alibaba.android.arouter.launcher.ARouter
import com.google.gson.Gson
import com.melrirex.base.base.BaseViewModelFragment
import com.melrirex.base.utils.AppUtil
import com.melrirex.base.utils.ToastUtil
import com.melrirex.base.widget.DatePickDialog
import com.melrirex.superapp.service.R
import com.melrirex.superapp.service.bean.request.OrderRequestBean
import com.melrirex.superapp.service.viewmodel.OderViewModel
import com.melrirex.supper.basecommon.bean.CityBean
import com.melrirex.supper.basecommon.bean.ProvinceBean
import com.melrirex.supper.basecommon.widget.LocationPickDialog
import com.yanzhenjie.permission.AndPermission
import java.io.BufferedReader
import java.io.InputStreamReader

class ServiceCommonFragment() : BaseViewModelFragment<OderViewModel>(),
    View.OnClickListener, TextWatcher {

    // The action is kept in the arguments, so the fragment the framework restores keeps it.
    constructor(action: Int) : this() {
        arguments = Bundle().apply { putInt("action", action) }
    }

    /**
     * requireArguments throws IllegalStateException when the fragment was built with the
     * no-argument constructor and no arguments were set later.
     */
    private val action get() = requireArguments().getInt("action")

    companion object {
        // These values are stored under "action", select which fields initView hides, and are
        // passed unchanged into OrderRequestBean as the order kind.
        const val INSTALL = 0
        const val MOVE = 1
        const val FIX = 2
    }

    override fun setVMClass(): Class<OderViewModel> {
        return OderViewModel::class.java
    }

    /**
     * Each dialog is built on its first use and kept, so later taps reuse the same instance.
     */
    private var orderDatePick: DatePickDialog? = null
    private var buyDatePick: DatePickDialog? = null
    private var locationPick: LocationPickDialog? = null
    /**
     * Filled by the cityList observer in initView. An empty list makes showLocationPick refuse to
     * open.
     */
    private var provinceBeans = ArrayList<ProvinceBean>()
    /**
     * Picker results are stored as "year-month-day" text, and an empty string means no date has
     * been chosen yet.
     */
    private var orderTime = ""
    private var buyTime = ""
    /**
     * Holds "province/city/area" from the picker, or whatever text setLocation supplies.
     */
    private var location = ""
    private var contact = ""
    private var phone = ""
    private var type = ""
    private var sn = ""
    private var locationDetail = ""
    private var newLocation = ""
    /**
     * Stays false until commitOrderInfo first runs, so fields are not flagged as invalid before
     * the user tries to submit.
     */
    private var isJudge = false


    override fun getLayoutId(): Int {
        return R.layout.fragment_service_common
    }

    override fun init() {
        super.init()
        stateObserver(true)
        // Any emission counts as success: a toast is shown and the host activity is closed.
        viewModel.addOrderBean.observe(this) {
            ToastUtil.showToast(getString(R.string.submit_success), Toast.LENGTH_SHORT)
            activity?.finish()
        }
    }

    override fun initView() {
        // INSTALL hides the purchase date, serial number and new-address fields, MOVE hides the
        // purchase date and serial number, and FIX hides only the new address. Any other value
        // hides nothing.
        when (action) {
            INSTALL -> {
                requireView().findViewById<TextView>(R.id.tv_buy).visibility = View.GONE
                requireView().findViewById<TextView>(R.id.tv_buy_time).visibility = View.GONE
                requireView().findViewById<TextView>(R.id.tv_sn).visibility = View.GONE
                requireView().findViewById<EditText>(R.id.et_sn).visibility = View.GONE
                requireView().findViewById<TextView>(R.id.tv_new_location).visibility = View.GONE
                requireView().findViewById<EditText>(R.id.et_new_location).visibility = View.GONE
            }
            MOVE -> {
                requireView().findViewById<TextView>(R.id.tv_buy).visibility = View.GONE
                requireView().findViewById<TextView>(R.id.tv_buy_time).visibility = View.GONE
                requireView().findViewById<TextView>(R.id.tv_sn).visibility = View.GONE
                requireView().findViewById<EditText>(R.id.et_sn).visibility = View.GONE
            }
            FIX -> {
                requireView().findViewById<TextView>(R.id.tv_new_location).visibility = View.GONE
                requireView().findViewById<EditText>(R.id.et_new_location).visibility = View.GONE
            }
        }
        requireView().findViewById<TextView>(R.id.tv_order_time).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tv_location).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tv_buy_time).setOnClickListener(this)
        requireView().findViewById<ImageView>(R.id.iv_location).setOnClickListener(this)
        requireView().findViewById<EditText>(R.id.et_contact).addTextChangedListener(this)
        requireView().findViewById<EditText>(R.id.et_phone).addTextChangedListener(this)
        requireView().findViewById<EditText>(R.id.et_type).addTextChangedListener(this)
        requireView().findViewById<EditText>(R.id.et_location_detail).addTextChangedListener(this)
        // et_new_location gets no text watcher, so its invalid flag is refreshed only when a
        // watched field changes or a picker is confirmed.
        requireView().findViewById<EditText>(R.id.et_sn).addTextChangedListener(this)
        // Regions are requested only while the tree is still empty, which avoids a fetch when the
        // view is recreated after the data has loaded.
        if (provinceBeans.size == 0) {
            viewModel.getRegin()
        }
        viewModel.cityList.observe(this) {
            // Each region becomes a ProvinceBean whose cities carry lists of district names, which
            // is the shape LocationPickDialog takes.
            for (item in it) {
                val cityBeans = arrayListOf<CityBean>()
                val cityList = item.children
                // A province with no children still gets one city named "--" with districts
                // ["--"], so the picker always has something to show in each column.
                if (cityList == null || cityList.isEmpty()) {
                    val list = arrayListOf<String>()
                    list.add("--")
                    cityBeans.add(CityBean("--", list))
                }else {
                    cityList.forEach { city ->
                        val districtList = arrayListOf<String>()
                        val countyList = city.children
                        // Likewise, a city without counties gets the single district "--". The
                        // confirmed location then reads, for example, "Province/City/--".
                        if (countyList == null || countyList.isEmpty()) {
                            districtList.add("--")
                        }else {
                            countyList.forEach { county ->
                                districtList.add(county.name)
                            }
                        }
                        cityBeans.add(CityBean(city.name, districtList))
                    }
                }

                val bean = ProvinceBean(item.name, cityBeans)
                provinceBeans.add(bean)
            }


        }
    }


    private fun initJsonData() {
        val str = StringBuilder()
        val manager = activity?.assets
        val reader = BufferedReader(InputStreamReader(manager?.open("province.json")))
        reader.use {
            it.lineSequence().forEach { line ->
                if (!TextUtils.isEmpty(line)) {
                    str.append(line)
                }
            }
        }
        reader.close()

        val jsonStr = str.toString()
        // 将json串通过反射 反射成对象
        val provinceBeanList = Gson().fromJson(
            jsonStr, Array<ProvinceBean>::class.java
        )
        provinceBeans = provinceBeanList.toList() as ArrayList<ProvinceBean>
    }

    private fun showOrderDatePick() {
        if (null == orderDatePick) {
            orderDatePick = DatePickDialog(activity!!)
                .setYearLimit(false)
                .setTitle(getString(R.string.choose_order_time))
                .setConfirmClick {
                    val year = orderDatePick?.getYear()
                    val month = orderDatePick?.getMonth()
                    val day = orderDatePick?.getDay()
                    requireView().findViewById<TextView>(R.id.tv_order_time)
                        .text = "$year-$month-$day"
                    orderTime = "$year-$month-$day"
                    if (isJudge) {
                        judgeState()
                    }
                    orderDatePick?.dismiss()
                }
        }
        orderDatePick?.show()
    }

    private fun showBuyDatePick() {
        if (null == buyDatePick) {
            buyDatePick = DatePickDialog(activity!!)
                .setYearLimit(true)
                .setTitle(getString(R.string.choose_buy_time))
                .setConfirmClick {
                    val year = buyDatePick?.getYear()
                    val month = buyDatePick?.getMonth()
                    val day = buyDatePick?.getDay()
                    requireView().findViewById<TextView>(R.id.tv_buy_time)
                        .text = "$year-$month-$day"
                    buyTime = "$year-$month-$day"
                    if (isJudge) {
                        judgeState()
                    }
                    buyDatePick?.dismiss()
                }
        }
        buyDatePick?.show()
    }

    private fun showLocationPick() {
        if (null == locationPick) {
            // The dialog is not created while the region tree is empty, so a later tap tries again
            // once the data has arrived.
            if (provinceBeans.isEmpty()) {
                ToastUtil.showToast(getString(R.string.get_province_failed), Toast.LENGTH_SHORT)
                return
            }
            locationPick = LocationPickDialog(activity!!, provinceBeans, true)
                .setTitle(getString(R.string.location))
                .setConfirmClick {
                    // The three parts are joined with "/" and saved both on screen and in
                    // location, and the saved value is what goes into the request.
                    val province = locationPick?.province
                    val city = locationPick?.city
                    val area = locationPick?.area
                    requireView().findViewById<TextView>(R.id.tv_location)
                        .text = "$province/$city/$area"
                    location = "$province/$city/$area"
                    if (isJudge) {
                        judgeState()
                    }
                    locationPick?.dismiss()
                }
        }
        locationPick?.show()
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.tv_order_time -> {
                showOrderDatePick()
            }
            R.id.tv_location -> {
                showLocationPick()
            }
            R.id.tv_buy_time -> {
                showBuyDatePick()
            }
            R.id.iv_location -> {
                // Asks for fine and coarse location at runtime. Only when both are granted does it
                // open the map screen with request code 1001. A denial does nothing.
                AndPermission.with(this)
                    .runtime()
                    .permission(
                        Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.ACCESS_COARSE_LOCATION
                    )
                    .onGranted {
                        ARouter.getInstance()
                            .build("/scenes/health/activity/locationmap")
                            .navigation(activity, 1001)
                    }
                    .onDenied { }
                    .start()
            }
        }
    }

    fun commitOrderInfo() {
        // judgeState runs first so that the fields read below and the isSelected flags reflect the
        // current screen.
        judgeState()
        isJudge = true
        // The isSelected flags set by judgeState mean "invalid". For example, an empty contact
        // gives et_contact.isSelected == true, which shows the generic tip and aborts. An empty
        // phone also gets the generic tip, not the wrong-number one.
        if (requireView().findViewById<EditText>(R.id.et_contact).isSelected ||
            requireView().findViewById<EditText>(R.id.et_type).isSelected ||
            requireView().findViewById<TextView>(R.id.tv_order_time).isSelected ||
            requireView().findViewById<TextView>(R.id.tv_location).isSelected ||
            requireView().findViewById<EditText>(R.id.et_location_detail).isSelected ||
            requireView().findViewById<EditText>(R.id.et_phone).text.isEmpty()) {
            ToastUtil.showToast(getString(R.string.complete_info_tip), Toast.LENGTH_SHORT)
            return
        }
        // Reached only with a non-empty phone, so this flag here means AppUtil.phoneFormat
        // rejected the number.
        if (requireView().findViewById<EditText>(R.id.et_phone).isSelected) {
            ToastUtil.showToast(getString(R.string.input_right_phone_num), Toast.LENGTH_SHORT)
            return
        }
        // Built from the snapshot judgeState just took. orderTime's "year-month-day" text is
        // converted by AppUtil.dateToTime.
        val requestBean = OrderRequestBean(
            location,
            locationDetail,
            action,
            contact,
            phone,
            type,
            AppUtil.dateToTime(orderTime)
        )
        when (action) {
            // An install order needs nothing beyond the shared fields.
            INSTALL -> {

            }
            MOVE -> {
                // A move needs a non-empty new address, which is set on the request only after
                // this check.
                if (requireView().findViewById<EditText>(R.id.et_new_location).isSelected) {
                    ToastUtil.showToast(getString(R.string.complete_info_tip), Toast.LENGTH_SHORT)
                    return
                }
                requestBean.newAddress = newLocation
            }
            FIX -> {
                // A repair needs both a serial number and a purchase date, and the purchase date
                // is converted the same way as the order date.
                if (requireView().findViewById<EditText>(R.id.et_sn).isSelected) {
                    ToastUtil.showToast(getString(R.string.complete_info_tip), Toast.LENGTH_SHORT)
                    return
                }
                if (requireView().findViewById<TextView>(R.id.tv_buy_time).isSelected) {
                    ToastUtil.showToast(getString(R.string.complete_info_tip), Toast.LENGTH_SHORT)
                    return
                }
                requestBean.sn = sn
                requestBean.buyTime = AppUtil.dateToTime(buyTime)
            }
        }
        // The outcome comes back through the addOrderBean observer registered in init.
        viewModel.addOrder(requestBean)
    }

    /**
     * Copies all inputs into the fields and sets each view's isSelected to true when its value is
     * missing. For the phone, the flag is set when AppUtil.phoneFormat rejects the number. Fields
     * hidden for the current action are flagged too, but commitOrderInfo checks only the ones that
     * apply.
     */
    private fun judgeState() {
        contact = requireView().findViewById<EditText>(R.id.et_contact).text.toString()
        phone = requireView().findViewById<EditText>(R.id.et_phone).text.toString()
        type = requireView().findViewById<EditText>(R.id.et_type).text.toString()
        sn = requireView().findViewById<EditText>(R.id.et_sn).text.toString()
        locationDetail = requireView().findViewById<EditText>(R.id.et_location_detail).text.toString()
        newLocation = requireView().findViewById<EditText>(R.id.et_new_location).text.toString()
        requireView().findViewById<EditText>(R.id.et_contact).isSelected = contact.isEmpty()
        requireView().findViewById<EditText>(R.id.et_phone).isSelected = !AppUtil.phoneFormat(phone)
        requireView().findViewById<EditText>(R.id.et_type).isSelected = type.isEmpty()
        requireView().findViewById<TextView>(R.id.tv_order_time).isSelected = orderTime.isEmpty()
        requireView().findViewById<TextView>(R.id.tv_location).isSelected = location.isEmpty()
        requireView().findViewById<EditText>(R.id.et_location_detail).isSelected = locationDetail.isEmpty()
        requireView().findViewById<EditText>(R.id.et_sn).isSelected = sn.isEmpty()
        requireView().findViewById<TextView>(R.id.tv_buy_time).isSelected = buyTime.isEmpty()
        requireView().findViewById<EditText>(R.id.et_new_location).isSelected = newLocation.isEmpty()
    }
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
    }

    /**
     * Every watched field shares this single callback, so any keystroke re-validates the whole
     * form once isJudge is set.
     */
    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        if (isJudge) {
            judgeState()
        }
    }

    override fun afterTextChanged(s: Editable?) {
    }

    /**
     * Both values are stored and shown. The setText call fires the text watcher, so after a submit
     * attempt it also re-runs judgeState and clears the location flags.
     */
    fun setLocation(location: String, locationDetail: String) {
        this.location = location
        this.locationDetail = locationDetail
        requireView().findViewById<TextView>(R.id.tv_location).text = location
        requireView().findViewById<EditText>(R.id.et_location_detail).setText(locationDetail)
    }

    fun isMobileNO(mobiles: String): Boolean {
        // Because matches covers the whole string, it accepts exactly eleven digits starting with
        // 1 followed by 3, 4, 5, 7 or 8. For example, "13812345678" passes, while "12812345678"
        // fails on its second digit.
        return TextUtils.isEmpty(mobiles).not() && mobiles.matches(Regex("[1][34578]\\d{9}"))
    }
}
