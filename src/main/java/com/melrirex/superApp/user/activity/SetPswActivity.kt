/*
 * First-login screen: confirm sends the typed password, unchecked, to SetPswViewModel. Any arrival
 * of setPswResult, whatever its value, opens the main route through ARouter.
 */
package com.melrirex.superApp.user.activity

import com.alibaba.android.arouter.launcher.ARouter
import com.melrirex.base.base.BaseViewModelActivity
import com.melrirex.superApp.user.R
import com.melrirex.superApp.user.viewmodel.SetPswViewModel
import kotlinx.android.synthetic.main.activity_set_psw.*

/**
 * 首次登录设置密码，然后进入首页
 */
class SetPswActivity : BaseViewModelActivity<SetPswViewModel>() {

    override fun setVMClass(): Class<SetPswViewModel> = SetPswViewModel::class.java

    override fun getLayoutId(): Int = R.layout.activity_set_psw

    override fun initView() {
        super.initView()
        stateObserver(true)
        viewModel.setPswResult.observe(this) {
            ARouter.getInstance().build("/main/activity_main").navigation()
            // finish removes this screen, so back from the main screen does not return here.
            finish()
        }
        tv_confirm.setOnClickListener { viewModel.setPsw(et_psw.text.toString()) }
    }
}
