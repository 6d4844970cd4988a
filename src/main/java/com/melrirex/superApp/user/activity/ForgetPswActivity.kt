/*
 * Password reset screen over CaptchaViewModel. The send-code button checks the phone format and
 * requests a findPwd captcha. The confirm button submits a FindPwdRequest with phone, captcha and
 * new password. A value on findPwdResult shows a success toast and closes the screen.
 */
package com.melrirex.superApp.user.activity

import android.widget.Toast
import com.melrirex.base.base.BaseViewModelActivity
import com.melrirex.base.utils.AppUtil
import com.melrirex.base.utils.ToastUtil
import com.melrirex.superApp.user.R
import com.melrirex.superApp.user.bean.request.FindPwdRequest
import com.melrirex.superApp.user.fragment.LoginFragment
import com.melrirex.superApp.user.viewmodel.CaptchaViewModel
import kotlinx.android.synthetic.main.activity_forget_psw.*

/**
 * 忘记密码：手机号 + 短信验证码重设密码
 */
class ForgetPswActivity : BaseViewModelActivity<CaptchaViewModel>() {

    override fun setVMClass(): Class<CaptchaViewModel> = CaptchaViewModel::class.java

    override fun getLayoutId(): Int = R.layout.activity_forget_psw

    override fun initView() {
        super.initView()
        stateObserver(true)
        // Registered before any click handler is set, so the first result cannot be missed.
        viewModel.findPwdResult.observe(this) {
            ToastUtil.showToast(getString(R.string.user_reset_psw_success), Toast.LENGTH_SHORT)
            finish()
        }
        tv_send_code.setOnClickListener {
            val phone = et_phone.text.toString()
            // Only the code request checks the phone format; confirm sends the fields as typed.
            if (!AppUtil.phoneFormat(phone)) {
                ToastUtil.showToast(getString(R.string.phone_format_error), Toast.LENGTH_SHORT)
                return@setOnClickListener
            }
            viewModel.getCaptcha(phone, "findPwd")
        }
        tv_confirm.setOnClickListener {
            viewModel.findPwd(FindPwdRequest().apply {
                type = LoginFragment.MOBILE
                account = et_phone.text.toString()
                captcha = et_code.text.toString()
                newPassword = et_psw.text.toString()
            })
        }
    }
}
