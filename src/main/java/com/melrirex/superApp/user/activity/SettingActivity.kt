/*
 * Settings screen with two actions. Changing the password lets the view model's modifyState drive
 * a loading dialog and a toast of its errorMessage. The other action opens UnregisterActivity
 * through an explicit intent.
 */
package com.melrirex.superApp.user.activity

import android.content.Intent
import android.widget.Toast
import com.alibaba.android.arouter.facade.annotation.Route
import com.melrirex.base.base.BaseViewModelActivity
import com.melrirex.base.utils.ToastUtil
import com.melrirex.superApp.user.R
import com.melrirex.superApp.user.viewmodel.ModifyPwdViewModel
import kotlinx.android.synthetic.main.activity_setting.*

/**
 * 设置：修改密码、注销账号
 */
@Route(path = "/user/activity/setting")
class SettingActivity : BaseViewModelActivity<ModifyPwdViewModel>() {

    override fun setVMClass(): Class<ModifyPwdViewModel> = ModifyPwdViewModel::class.java

    override fun getLayoutId(): Int = R.layout.activity_setting

    override fun initView() {
        super.initView()
        // 1 请求中，2 结束：服务器的 errMsg 说明成功或失败
        viewModel.modifyState.observe(this) {
            if (it == 1) {
                showLoadingDialog()
            } else {
                dismissLoadingDialog()
                ToastUtil.showToast(viewModel.errorMessage, Toast.LENGTH_SHORT)
            }
        }
        tv_modify_psw.setOnClickListener {
            // Both fields are copied into the view model's reused request object right before each
            // call, so modifyPwd sends what is typed at that moment; nothing is validated here.
            viewModel.request.oldPassword = et_old_psw.text.toString()
            viewModel.request.newPassword = et_new_psw.text.toString()
            viewModel.modifyPwd()
        }
        tv_unregister.setOnClickListener {
            startActivity(Intent(this, UnregisterActivity::class.java))
        }
    }
}
