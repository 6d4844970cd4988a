/*
 * Runs the login screen, where a user signs in by phone with either a password or an SMS captcha.
 * onClick validates the input and passes it to the view models. They report back through observers
 * set up in init: a captcha result starts a 60-second resend countdown, and a login result stores
 * the user session and leaves the screen. The mode lives in two places, loginType and the text of
 * tv_login_mode, and onClick keeps them in step. init must create the timer before onDestroyView
 * cancels it.
 */
package com.melrirex.superApp.user.fragment

import android.content.Intent
import android.os.CountDownTimer
import android.text.InputFilter
import android.text.InputType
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
import com.melrirex.superApp.user.activity.ForgetPswActivity
import com.melrirex.superApp.user.activity.SetPswActivity
import com.melrirex.superApp.user.activity.TestActivity
import com.melrirex.superApp.user.viewmodel.CaptchaViewModel
import com.melrirex.superApp.user.viewmodel.LoginViewModel
import com.melrirex.supper.basecommon.util.setUser
import com.melrirex.supper.basecommon.util.setUserId
import com.melrirex.supper.basecommon.util.setUserToken
import kotlinx.android.synthetic.main.fragment_login.*

class LoginFragment : BaseFragment(), View.OnClickListener {

    private lateinit var captchaViewModel: CaptchaViewModel
    private lateinit var loginViewModel: LoginViewModel
    // Starts in password mode, which matches the password hint and visible eye icon set in
    // initView.
    private var loginType = MOBILE
    // Assigned in init. onDestroyView cancels it, so init has to run before the view is destroyed.
    private lateinit var timer: CountDownTimer

    override fun getLayoutId(): Int {
        return R.layout.fragment_login
    }

    override fun init() {
        super.init()
        captchaViewModel = ViewModelProviders.of(this).get(CaptchaViewModel::class.java)
        loginViewModel = ViewModelProviders.of(this).get(LoginViewModel::class.java)

        // Counts down 60 seconds and ticks once per second. With 45000 ms left, for example, the
        // label shows 45 followed by the minu_later_send text.
        timer = object : CountDownTimer(60 * 1000, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                tv_send_code.text =
                    "${millisUntilFinished / 1000}${getString(R.string.minu_later_send)}"
            }

            override fun onFinish() {
                tv_send_code.text = getString(R.string.send_code)
                tv_send_code.isEnabled = true
            }

        }

        // Each captcha emission disables the send button. Only the timer's onFinish enables it
        // again, so a second request cannot be sent during the countdown.
        captchaViewModel.captcha.observe(this, Observer {
            tv_send_code.isEnabled = false
            timer.start()
        })

        // Saves the token, the user and the user id before navigating. A first login opens
        // SetPswActivity, and any other login routes to /main/activity_main. Both paths finish the
        // host activity so Back does not return here.
        loginViewModel.loginResult.observe(this, Observer {
            setUserToken(it.token)
            setUser(it.user)
            setUserId(it.user.id)

            if (it.firstLogin) {
                startActivity(Intent(activity, SetPswActivity::class.java))

                activity?.finish()
            } else {
                ARouter.getInstance().build("/main/activity_main").navigation()
                activity?.finish()
            }

        })
        stateObserver(captchaViewModel, true, false)
        stateObserver(loginViewModel, true, false)
    }

    override fun initView() {

        tv_login_mode.setOnClickListener(this)
        tv_forget_psw.setOnClickListener(this)
        tv_send_code.setOnClickListener(this)
        iv_login.setOnClickListener(this)
        et_phone_login.setOnClickListener(this)
        iv_eyes.setOnClickListener(this)
        tv_agreements.setOnClickListener(this)
        tv_test.setOnClickListener(this)

        // This setup must stay the same as the password branch in onClick, because a later switch
        // back to password mode rebuilds the field the same way.
        et_psw.setHint(R.string.input_psw)
        et_psw.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
        et_psw.filters = arrayOf(InputFilter.LengthFilter(20))

        iv_eyes.visibility = View.VISIBLE
        AppUtil.switchPasswordState(false, null, et_psw)

    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.tv_login_mode -> {

                // The mode is read from the label text. A label showing code_login means password
                // mode is on and the user wants to switch to captcha.
                if (tv_login_mode.text == getString(R.string.code_login)) {
                    tv_login_mode.text = getString(R.string.psw_login)
                    tv_send_code.visibility = View.VISIBLE
                    loginType = MOBILE_CAPTCHA
                    et_psw.setHint(R.string.input_code)
                    // Filters are not replaced here, so the 20-character limit set earlier still
                    // applies in captcha mode.
                    et_psw.inputType = InputType.TYPE_CLASS_NUMBER
                    iv_eyes.visibility = View.GONE
                    // Unmasks the field so the numeric code is visible, since the eye toggle is
                    // hidden in this mode.
                    AppUtil.switchPasswordState(true, null, et_psw)
                } else {
                    tv_login_mode.text = getString(R.string.code_login)
                    tv_send_code.visibility = View.GONE
                    loginType = MOBILE
                    et_psw.setHint(R.string.input_psw)
                    et_psw.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
                    et_psw.filters = arrayOf(InputFilter.LengthFilter(20))
                    iv_eyes.visibility = View.VISIBLE
                    AppUtil.switchPasswordState(false, null, et_psw)
                }
                // Clears the field so that text typed for one mode is never sent as the credential
                // of the other.
                et_psw.setText("")
            }
            R.id.tv_forget_psw -> {

                startActivity(Intent(activity, ForgetPswActivity::class.java))

            }
            R.id.iv_login -> {

                val phone = et_phone_login.text.toString()
                val code = et_psw.text.toString()

                // The phone format is checked first, then the agreement checkbox. If either check
                // fails, a toast is shown and the method returns without sending a request.
                if (!AppUtil.phoneFormat(phone)) {
                    ToastUtil.showToast(getString(R.string.phone_format_error), Toast.LENGTH_SHORT)
                    return
                }

                if (!checkbox.isChecked) {

                    ToastUtil.showToast(getString(R.string.no_agree_tip), Toast.LENGTH_SHORT)
                    return
                }

                // The same field text goes in as the password in MOBILE mode and as the captcha in
                // MOBILE_CAPTCHA mode. The unused argument is null.
                when (loginType) {

                    MOBILE -> {
                        loginViewModel.login(phone, null, code, loginType)
                    }
                    MOBILE_CAPTCHA -> {

                        loginViewModel.login(phone, code, null, loginType)
                    }
                }

            }
            R.id.tv_send_code -> {

                val phone = et_phone_login.text.toString()

                if (!AppUtil.phoneFormat(phone)) {
                    ToastUtil.showToast(getString(R.string.phone_format_error), Toast.LENGTH_SHORT)
                    return
                }
                // Passes "login" as the captcha purpose along with the validated phone number.
                captchaViewModel.getCaptcha(phone, "login")
            }

            R.id.iv_eyes -> {

                // Selected means the password is shown in plain text. Unselected restores the dot
                // mask.
                iv_eyes.isSelected = !iv_eyes.isSelected
                if (iv_eyes.isSelected) {
                    et_psw.transformationMethod = HideReturnsTransformationMethod.getInstance()
                } else {
                    et_psw.transformationMethod = PasswordTransformationMethod.getInstance()
                }
                // Moves the cursor back to the end after the transformation method is changed.
                et_psw.setSelection(et_psw.text.length)
            }

            R.id.tv_agreements -> {

                ARouter.getInstance().build("/common/activity_simple_web")
                    .withString("url", "http://manual.example/help-web/agreement.html")
                    .withString("title", getString(R.string.service_privacy))
                    .navigation()
            }
            R.id.tv_test -> {
                startActivity(Intent(activity,TestActivity::class.java))
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Stops the countdown so that onTick and onFinish do not touch tv_send_code after the
        // fragment's view is gone.
        timer.cancel()

    }

    companion object {

        /**
         * These strings are stored in loginType and passed unchanged to LoginViewModel.login as
         * the login type.
         */
        const val MOBILE = "mobile"
        const val MOBILE_CAPTCHA = "mobileCaptcha"
    }
}
