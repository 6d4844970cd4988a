/*
 * Shows one work order passed in arguments. For completed orders it shows the stored score and
 * text read-only; otherwise it lets the user rate, and ratServer submits through
 * OderViewModel.ratOrder. Any value on ratBean sets RESULT_OK on the host activity and finishes
 * it.
 */
package com.melrirex.superapp.service.fragment

import android.app.Activity
import android.widget.EditText
import android.widget.RatingBar
import com.melrirex.base.base.BaseViewModelFragment
import com.melrirex.superapp.service.R
import com.melrirex.superapp.service.bean.response.OrderListBean
import com.melrirex.superapp.service.constant.Constants
import com.melrirex.superapp.service.viewmodel.OderViewModel

/**
 * 评价工单（待评价），或查看我的评价（已完成）
 */
class RatFragment : BaseViewModelFragment<OderViewModel>() {

    private lateinit var detailBean: OrderListBean

    override fun getLayoutId(): Int {
        return R.layout.fragment_rat
    }

    override fun setVMClass(): Class<OderViewModel> {
        return OderViewModel::class.java
    }

    override fun init() {
        super.init()
        // initView and ratServer read detailBean, so they rely on this assignment; missing
        // arguments make requireArguments throw, and a null value fails the cast.
        detailBean = requireArguments().getSerializable(Constants.INFO_DETAIL_BEAN) as OrderListBean
        stateObserver(true)
        // 评价成功：告诉上一页，然后关闭
        viewModel.ratBean.observe(this) {
            activity?.setResult(Activity.RESULT_OK)
            activity?.finish()
        }
    }

    override fun initView() {
        if (detailBean.orderStatus == OrderListFragment.COMPLETE) {
            requireView().findViewById<RatingBar>(R.id.rb_score).apply {
                rating = detailBean.score.toFloat()
                // Makes the bar display-only; the integer score becomes a star count, so 4 shows
                // four stars.
                setIsIndicator(true)
            }
            requireView().findViewById<EditText>(R.id.et_evaluation).apply {
                setText(detailBean.evaluation)
                isEnabled = false
            }
        }
    }

    /**
     * toInt truncates the rating, so 3.5 stars sends a score of 3.
     */
    fun ratServer() {
        viewModel.ratOrder(
            detailBean.id,
            requireView().findViewById<RatingBar>(R.id.rb_score).rating.toInt(),
            requireView().findViewById<EditText>(R.id.et_evaluation).text.toString()
        )
    }
}
