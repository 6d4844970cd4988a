/*
 * Shows one service order passed in as a Serializable extra, with title and icon chosen by
 * serviceType and tip text and buttons chosen by orderStatus, and hosts an OrderDetailFragment
 * given the same bean. For a finished order (status 2), the delete button calls
 * DeleteOrderViewModel. When its deleteOrderBean emits, the screen returns DELETE_ORDER and
 * closes. The commit button opens RatActivity with request code RAT. A RESULT_OK coming back from
 * it updates this screen and is passed on as this activity's own result.
 */
package com.melrirex.superapp.service.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View

import com.melrirex.base.base.BaseViewModelActivity
import com.melrirex.superapp.service.R
import com.melrirex.superapp.service.bean.response.OrderListBean
import com.melrirex.superapp.service.constant.Constants
import com.melrirex.superapp.service.fragment.OrderDetailFragment
import com.melrirex.superapp.service.viewmodel.DeleteOrderViewModel
import kotlinx.android.synthetic.main.activity_server.*

class OrderDetailActivity : BaseViewModelActivity<DeleteOrderViewModel>() {

    companion object {
        /**
         * The context is cast to Activity, so a non-Activity context throws. RatActivity starts
         * with the same request code, so callers tell the two apart only by result code.
         */
        fun actionStart(context: Context, detailBean: OrderListBean) {
            val intent = Intent(context, OrderDetailActivity::class.java)
            intent.putExtra(Constants.INFO_DETAIL_BEAN, detailBean)
            (context as Activity).startActivityForResult(intent, Constants.RAT)
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_server
    }

    override fun initView() {
        super.initView()
        // The cast throws if the extra is missing or of another type, so this screen must be
        // started through actionStart.
        val detailBean = intent.getSerializableExtra(Constants.INFO_DETAIL_BEAN) as OrderListBean
        tv_install_tip.visibility = View.GONE
        // serviceType: 0 install, 1 move, 2 fix
        when (detailBean.serviceType) {
            0 -> {
                tv_title.text = getString(R.string.install_server)
                iv_type.setImageResource(R.drawable.icon_install_server)
            }
            1 -> {
                tv_title.text = getString(R.string.move_server)
                iv_type.setImageResource(R.drawable.icon_move_server)
            }
            2 -> {
                tv_title.text = getString(R.string.fix_server)
                iv_type.setImageResource(R.drawable.icon_fix_server)
            }
        }

        // orderStatus: 0 serving, 1 waiting for evaluation, 2 finished
        when (detailBean.orderStatus) {
            0 -> {
                tv_tip.text = getString(R.string.serving_tip)
                tv_commit.visibility = View.INVISIBLE
                tv_delete.visibility = View.INVISIBLE
            }
            1 -> {
                tv_tip.text = getString(R.string.evaluation_tip)
                tv_commit.visibility = View.VISIBLE
                tv_delete.visibility = View.INVISIBLE
                tv_commit.text = getString(R.string.go_evaluation)
            }
            2 -> {
                tv_tip.text = getString(R.string.server_finish_tip)
                tv_commit.visibility = View.VISIBLE
                tv_delete.visibility = View.VISIBLE
                tv_commit.text = getString(R.string.watch_evaluation)
                stateObserver(true)

                // The observer is registered only for status 2. Any emission ends the screen with
                // result code DELETE_ORDER, which OrderListActivity routes to its complete page.
                viewModel.deleteOrderBean.observe(this){
                    setResult(Constants.DELETE_ORDER)
                    finish()
                }
                tv_delete.setOnClickListener {
                    // The result arrives through deleteOrderBean, not through a return value.
                    viewModel.deleteOrder(detailBean.id)
                }
            }
        }

        val orderDetailFragment = OrderDetailFragment()
        val arguments = Bundle()
        arguments.putSerializable(Constants.INFO_DETAIL_BEAN, detailBean)
        orderDetailFragment.arguments = arguments
        supportFragmentManager.beginTransaction()
            .replace(R.id.fl_content, orderDetailFragment)
            .commitAllowingStateLoss()

        // The commit button is made visible only for status 1 and 2: status 1 rates the order,
        // status 2 views the existing rating.
        tv_commit.setOnClickListener {
            RatActivity.actionStart(this, detailBean)
        }

        iv_back.setOnClickListener {
            finish()
        }
    }

    override fun setVMClass(): Class<DeleteOrderViewModel> {
        return DeleteOrderViewModel::class.java
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Other request or result codes change nothing. setResult takes effect only when this
        // screen later finishes, and a later delete replaces it with DELETE_ORDER.
        if (requestCode == Constants.RAT && resultCode == Activity.RESULT_OK) {
            tv_commit.visibility = View.INVISIBLE
            tv_tip.text = getString(R.string.server_finish_tip)
            setResult(Activity.RESULT_OK)
        }
    }

}
