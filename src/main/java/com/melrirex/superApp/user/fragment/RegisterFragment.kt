/*
 * Handles phone-number registration: the user enters a phone number, an SMS code and a password,
 * requests the code, and then submits. Clicks check the input locally and hand off to
 * RegisterViewModel or CaptchaViewModel. Results come back through the LiveData observers set up
 * in init. A successful captcha request starts a 60-second countdown that keeps the send button
 * disabled. A successful registration stores the session and leaves for the main screen. The timer
 * is lateinit, so init must assign it before the captcha observer or onDestroyView uses it.
 */
package com.melrirex.superApp.user.fragment

import android.os.CountDownTimer
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.view.View
import android.widget.Toast

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import com.alibaba.android.arouter.launcher.ARouter
import com.melrirex.base.base.BaseFragment
import com.melrirex.base.utils.AppUtil
import com.melrirex.base.utils.ToastUtil
import com.melrirex.superApp.user.R
import com.melrirex.superApp.user.bean.response.LoginRegisterResponseBean
import com.melrirex.superApp.user.viewmodel.CaptchaViewModel
import com.melrirex.superApp.user.viewmodel.RegisterViewModel
import com.melrirex.supper.basecommon.util.setUser
import com.melrirex.supper.basecommon.util.setUserId
import com.melrirex.supper.basecommon.util.setUserToken

import kotlinx.android.synthetic.main.fragment_register.*

/**
 * 注册界面
 */
class RegisterFragment : BaseFragment(), View.OnClickListener {
    private lateinit var registerViewModel: RegisterViewModel
    private lateinit var captchaViewModel: CaptchaViewModel
    private lateinit var timer: CountDownTimer

    override fun getLayoutId(): Int = R.layout.fragment_register
    override fun init() {
        super.init()
        registerViewModel = ViewModelProviders.of(this).get(RegisterViewModel::class.java)
        captchaViewModel = ViewModelProviders.of(this).get(CaptchaViewModel::class.java)
        // Ticks about once a second for 60000 ms, and integer division drives the label: at 59500
        // ms left the label shows 59 followed by the suffix string.
        timer = object : CountDownTimer(60 * 1000, 1000) {
                override fun onTick(millisUntilFinished: Long) {
                    tv_send_code.text =
                        "${(millisUntilFinished / 1000)}${getString(R.string.minu_later_send)}"
                }

                override fun onFinish() {
                    tv_send_code.text = getString(R.string.send_code)
                    // This is the only place the button is enabled again after the captcha
                    // observer disables it.
                    tv_send_code.isEnabled = true
                }
            }
        // The fragment is the lifecycle owner, so this runs only while the fragment is active. It
        // fires on each value posted to registerResult.
        registerViewModel.registerResult.observe(this, Observer<LoginRegisterResponseBean> {
            //注册成功,保存token信息并跳转
            setUserToken(it.token)
            setUser(it.user)
            setUserId(it.user.id)
            ARouter.getInstance().build("/main/activity_main").navigation()
            // If the fragment is no longer attached, activity is null and finish is skipped.
            activity?.finish()

        })
        captchaViewModel.captcha.observe(this, Observer {
            //验证码获取成功
            tv_send_code.isEnabled = false
            timer.start()
        })

        stateObserver(registerViewModel, true, false)
        stateObserver(captchaViewModel, true, false)
    }

    override fun initView() {
        iv_register.setOnClickListener(this)
        tv_send_code.setOnClickListener(this)
        iv_eyes.setOnClickListener(this)
        tv_agreements.setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.iv_register -> {
                //点击注册
                val phone = et_phone.text.toString()
                val code = et_code.text.toString()
                val psw = et_psw.text.toString()
                // The phone format is checked first, then the agreement box. The code and password
                // get no local checks. Note that doRegister takes them in the order phone,
                // password, code.
                if (!AppUtil.phoneFormat(phone)) {
                    ToastUtil.showToast(getString(R.string.phone_format_error), Toast.LENGTH_SHORT)
                    return
                }
                if (!checkbox.isChecked) {
                    ToastUtil.showToast(getString(R.string.no_agree_tip), Toast.LENGTH_SHORT)
                    return
                }
                registerViewModel.doRegister(phone, psw, code)
            }
            R.id.tv_send_code -> {
                //点击获取验证码
                val phone = et_phone.text.toString()
                if (!AppUtil.phoneFormat(phone)) {
                    ToastUtil.showToast(getString(R.string.phone_format_error), Toast.LENGTH_SHORT)
                    return
                }
                // The "register" type tag is the same one TestFragment sends.
                captchaViewModel.getCaptcha(phone, "register")

            }
            R.id.iv_eyes -> {
                //密码可见框
                iv_eyes.isSelected = !iv_eyes.isSelected
                if (iv_eyes.isSelected) {
                    //显示密码
                    et_psw.transformationMethod =
                        HideReturnsTransformationMethod.getInstance();
                } else {
                    //隐藏密码
                    et_psw.transformationMethod =
                        PasswordTransformationMethod.getInstance();
                }
                //设置光标位于文字末尾
                et_psw
                    .setSelection(et_psw.text.length)
            }
            // Opens the shared web screen, passing the agreement page address and a localized
            // title as extras.
            R.id.tv_agreements -> {
                //服务协议与隐私政策
                ARouter.getInstance().build("/common/activity_simple_web")
                    .withString("url", "http://manual.example/help-web/xiao_ao_time/agreement.html")
                    .withString("title", getString(R.string.service_privacy))
                    .navigation()
            }

        }

    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Cancelling here keeps onTick and onFinish from writing to tv_send_code after its view is
        // destroyed.
        timer.cancel()
    }
}
