/*
 * Feedback screen: submit copies the text into the view model's request and calls userFeedBacks.
 * The screen closes with a success toast only when submitResult equals "SUCCESS".
 */
package com.melrirex.superApp.user.activity

import android.widget.Toast
import com.alibaba.android.arouter.facade.annotation.Route
import com.melrirex.base.base.BaseViewModelActivity
import com.melrirex.base.utils.ToastUtil
import com.melrirex.superApp.user.R
import com.melrirex.superApp.user.viewmodel.LoginSuggestViewModel
import kotlinx.android.synthetic.main.activity_suggest.*

/**
 * 意见反馈
 */
@Route(path = "/user/activity/suggest")
class SuggestActivity : BaseViewModelActivity<LoginSuggestViewModel>() {

    override fun setVMClass(): Class<LoginSuggestViewModel> = LoginSuggestViewModel::class.java

    override fun getLayoutId(): Int = R.layout.activity_suggest

    override fun initView() {
        super.initView()
        stateObserver(true)
        viewModel.submitResult.observe(this) {
            // Any other result leaves the screen open, and this observer shows nothing for it.
            if (it == "SUCCESS") {
                ToastUtil.showToast(getString(R.string.user_feedback_success), Toast.LENGTH_SHORT)
                finish()
            }
        }
        tv_submit.setOnClickListener {
            // The same request object is reused, so content is overwritten before every submit.
            viewModel.feedBacksRequest.content = et_content.text.toString()
            viewModel.userFeedBacks()
        }
    }
}
