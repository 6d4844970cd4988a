/*
 * Shows the rating screen for an order, reusing the order screen layout with a comment icon. The
 * order status decides the header: status 1 allows rating, and status 2 only shows the existing
 * rating. A RatFragment given the same bean shows the content, and the commit button tells it to
 * submit.
 */
package com.melrirex.superapp.service.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View

import com.melrirex.base.base.BaseActivity
import com.melrirex.superapp.service.R
import com.melrirex.superapp.service.bean.response.OrderListBean
import com.melrirex.superapp.service.constant.Constants
import com.melrirex.superapp.service.fragment.RatFragment
import kotlinx.android.synthetic.main.activity_server.*

class RatActivity : BaseActivity() {

    companion object {
        /**
         * The context is cast to Activity, so it must be one. The request code RAT is what
         * OrderDetailActivity checks for.
         */
        fun actionStart(context: Context, detailBean: OrderListBean) {
            val intent = Intent(context, RatActivity::class.java)
            intent.putExtra(Constants.INFO_DETAIL_BEAN, detailBean)
            (context as Activity).startActivityForResult(intent, Constants.RAT)
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_server
    }

    override fun initView() {
        super.initView()

        // The cast throws if the extra is absent, so this screen must be started through
        // actionStart.
        val detailBean = intent.getSerializableExtra(Constants.INFO_DETAIL_BEAN) as OrderListBean
        iv_type.setImageResource(R.drawable.icon_comment)
        tv_install_tip.visibility = View.GONE

        // orderStatus: 1 waiting for evaluation, 2 finished
        when (detailBean.orderStatus) {
            1 -> {
                tv_title.text = getString(R.string.rat)
                tv_tip.text = getString(R.string.evaluation_tip)
                tv_commit.visibility = View.VISIBLE
                tv_delete.visibility = View.INVISIBLE
            }
            2 -> {
                tv_title.text = getString(R.string.watch_evaluation)
                tv_tip.text = getString(R.string.my_rat)
                // With commit hidden, a status 2 order cannot be submitted again from this screen.
                tv_commit.visibility = View.INVISIBLE
                tv_delete.visibility = View.INVISIBLE
            }
        }

        val ratFragment = RatFragment()
        val arguments = Bundle()
        arguments.putSerializable(Constants.INFO_DETAIL_BEAN, detailBean)
        ratFragment.arguments = arguments
        supportFragmentManager.beginTransaction()
            .replace(R.id.fl_content, ratFragment)
            .commitAllowingStateLoss()

        iv_back.setOnClickListener {
            finish()
        }

        // Submission is left entirely to the fragment, and this class sets no activity result
        // itself.
        tv_commit.setOnClickListener {
            ratFragment.ratServer()
        }
    }

}
