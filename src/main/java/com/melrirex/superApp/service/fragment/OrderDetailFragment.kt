/*
 * Shows one order's details from a serializable bean in the fragment arguments. init must run
 * before initView, because initView reads the lateinit bean that init assigns; without arguments
 * the bean stays unset and initView throws. Extra groups are revealed by service type: the new
 * address for ServiceCommonFragment.MOVE, and the purchase time and serial number for FIX. Every
 * type gets the shared fields, with times formatted through AppUtil.timeToDate.
 */
package com.melrirex.superapp.service.fragment

import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.Group
import com.melrirex.base.base.BaseFragment
import com.melrirex.base.utils.AppUtil
import com.melrirex.superapp.service.R
import com.melrirex.superapp.service.bean.response.OrderListBean
import com.melrirex.superapp.service.constant.Constants

class OrderDetailFragment : BaseFragment() {

    private lateinit var detailBean: OrderListBean

    override fun getLayoutId(): Int {
        return R.layout.fragment_service_detail
    }

    override fun init() {
        super.init()
        arguments?.let {
            // The bundle must hold the bean under INFO_DETAIL_BEAN; a missing value makes this
            // non-null cast throw.
            detailBean = it.getSerializable(Constants.INFO_DETAIL_BEAN) as OrderListBean
        }
    }

    override fun initView() {
        // Only MOVE or FIX reveal extra groups, and at most one branch runs; other types leave
        // those groups untouched.
        if (detailBean.serviceType == ServiceCommonFragment.MOVE) {
            requireView().findViewById<Group>(R.id.group_new_location).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.tv_new_location).setText(detailBean.newAddress)
        } else {
            if (detailBean.serviceType == ServiceCommonFragment.FIX) {
                // service type 2 additionally shows buy time and serial number
                requireView().findViewById<Group>(R.id.group_buy).visibility = View.VISIBLE
                requireView().findViewById<Group>(R.id.group_sn).visibility = View.VISIBLE
                requireView().findViewById<TextView>(R.id.tv_buy_time).setText(
                    AppUtil.timeToDate(detailBean.buyTime))
                requireView().findViewById<TextView>(R.id.tv_sn).setText(
                    detailBean.sn)
            }
        }

        // The order number is shown after the order_num string, joined by plain concatenation.
        requireView().findViewById<TextView>(R.id.tv_order_num).text = getString(R.string.order_num) + detailBean.orderNo
        requireView().findViewById<TextView>(R.id.tv_name).text = detailBean.customerName
        requireView().findViewById<TextView>(R.id.tv_product_type).text = detailBean.deviceTypeCode
        requireView().findViewById<TextView>(R.id.tv_create_time).text = AppUtil.timeToDate(detailBean.createTime)
        requireView().findViewById<TextView>(R.id.tv_order_time).text = AppUtil.timeToDate(detailBean.appointmentTime)
        requireView().findViewById<TextView>(R.id.tv_location).text = detailBean.address
        requireView().findViewById<TextView>(R.id.tv_phone).text = detailBean.mobile
    }
}
