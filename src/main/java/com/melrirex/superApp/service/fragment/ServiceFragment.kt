/*
 * After-sale service entry page registered with ARouter. Five text views share this fragment as
 * their click listener, and onClick routes by view id to the service form, the order list or the
 * hotline dialog.
 */
package com.melrirex.superapp.service.fragment

import android.content.Intent
import android.view.View
import com.alibaba.android.arouter.facade.annotation.Route
import com.melrirex.base.base.BaseFragment
import com.melrirex.superapp.service.R
import com.melrirex.superapp.service.activity.OrderListActivity
import com.melrirex.superapp.service.activity.ServiceCommonActivity
import com.melrirex.superapp.service.widget.HotLineDialog

/**
 * 售后服务：安装、移机、维修、我的工单、服务热线
 */
@Route(path = "/service/fragment_service")
class ServiceFragment : BaseFragment(), View.OnClickListener {

    override fun getLayoutId(): Int {
        return R.layout.fragment_service
    }

    override fun initView() {
        for (id in arrayOf(R.id.tv_install, R.id.tv_move, R.id.tv_fix, R.id.tv_my_order, R.id.tv_hot_line)) {
            requireView().findViewById<View>(id).setOnClickListener(this)
        }
    }

    override fun onClick(v: View?) {
        // A null view gives a null id, which matches no branch, so the click is ignored.
        when (v?.id) {
            // All three service buttons open ServiceCommonActivity and differ only in the
            // ServiceCommonFragment constant they pass.
            R.id.tv_install -> ServiceCommonActivity.start(requireActivity(), ServiceCommonFragment.INSTALL)
            R.id.tv_move -> ServiceCommonActivity.start(requireActivity(), ServiceCommonFragment.MOVE)
            R.id.tv_fix -> ServiceCommonActivity.start(requireActivity(), ServiceCommonFragment.FIX)
            R.id.tv_my_order -> startActivity(Intent(requireActivity(), OrderListActivity::class.java))
            R.id.tv_hot_line -> HotLineDialog(requireActivity()).show()
        }
    }
}
