/*
 * Provides a test screen for network checks. It requests a captcha with the same 60-second
 * send-button countdown as registration. It also pings two hosts, triggers GET and POST test calls
 * on CaptchaViewModel, and sends a captcha request directly over HTTP. The pings and the direct
 * request run on plain threads started per click. Only the ping result returns to the UI thread,
 * as a toast. The timer is created in init and cancelled in onDestroyView, the same as in
 * registration.
 */
package com.melrirex.superApp.user.fragment

import android.os.CountDownTimer
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.Toast

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import com.melrirex.base.base.BaseFragment
import com.melrirex.base.network.Constant
import com.melrirex.base.utils.AppUtil
import com.melrirex.base.utils.HttpUtils
import com.melrirex.base.utils.ToastUtil
import com.melrirex.superApp.user.R
import com.melrirex.superApp.user.viewmodel.CaptchaViewModel

import java.io.BufferedReader
import java.io.InputStreamReader

import kotlinx.android.synthetic.main.fragment_test.*

import org.json.JSONObject

/**
 * 网络与验证码测试界面
 */
class TestFragment : BaseFragment(), View.OnClickListener {
    private lateinit var captchaViewModel: CaptchaViewModel
    private lateinit var timer: CountDownTimer

    override fun getLayoutId(): Int = R.layout.fragment_test
    override fun init() {
        super.init()
        captchaViewModel = ViewModelProviders.of(this).get(CaptchaViewModel::class.java)
        timer = object : CountDownTimer(60 * 1000, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                tv_send_code.text =
                    "${(millisUntilFinished / 1000)}${getString(R.string.minu_later_send)}"
            }

            override fun onFinish() {
                tv_send_code.text = getString(R.string.send_code)
                tv_send_code.isEnabled = true
            }
        }

        // The countdown starts only after the view model posts a captcha result; until then the
        // button stays enabled.
        captchaViewModel.captcha.observe(this, Observer {
            //验证码获取成功
            tv_send_code.isEnabled = false
            timer.start()
        })


        stateObserver(captchaViewModel, true, false)
    }

    override fun initView() {
        tv_send_code.setOnClickListener(this)
        tv_baidu.setOnClickListener(this)
        tv_yuming.setOnClickListener(this)
        tv_get.setOnClickListener(this)
        tv_put.setOnClickListener(this)
        tv_orign.setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.tv_send_code -> {
                //点击获取验证码
                val phone = et_phone.text.toString()
                if (!AppUtil.phoneFormat(phone)) {
                    ToastUtil.showToast(getString(R.string.phone_format_error), Toast.LENGTH_SHORT)
                    return
                }
                captchaViewModel.getCaptcha(phone, "register")
            }
            // Each tap starts a new thread, so repeated taps run pings in parallel and each shows
            // its own toast.
            R.id.tv_baidu -> pingInBackground("www.baidu.com", "ping 百度成功", "ping 百度失败")
            R.id.tv_yuming -> pingInBackground("family.example", "ping 域名成功", "ping 域名失败")
            R.id.tv_put -> {
                captchaViewModel.testPost()
            }
            R.id.tv_get -> {
                captchaViewModel.testGet()
            }
            R.id.tv_orign-> {
                getSMSCode("13900000000")
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        timer.cancel()
    }

    /**
     * ping blocks for seconds, so it runs on its own thread and the toast on the UI thread.
     */
    private fun pingInBackground(host: String, reachedText: String, failedText: String) {
        Thread {
            val reached = ping(host)
            // If the fragment detaches while ping blocks, activity is null and no toast is shown.
            activity?.runOnUiThread {
                ToastUtil.showToast(if (reached) reachedText else failedText, Toast.LENGTH_SHORT)
            }
        }.start()
    }

    private fun ping(url: String): Boolean {
        var result: String? = null
        var process: Process? = null
        try {
            // -c 3 sends three echo requests. -w 100 caps the whole run at 100 seconds, so the
            // calling thread can block that long.
            process = Runtime.getRuntime().exec("ping -c 3 -w 100 $url")
            val inputStream = process!!.inputStream
            val inputReader = BufferedReader(InputStreamReader(inputStream))

            val output = StringBuffer()
            var line: String? = ""
            // All of stdout is read before waitFor, so the process never stalls on a full output
            // pipe. Lines are joined with no separator.
            while (inputReader.readLine().also { line = it } != null) {
                output.append(line)
            }

            Log.i("TTT", "result content : $output")

            // An exit status of 0 counts as reachable. Any other status, or any exception from
            // exec or reading, ends at return false.
            val status = process.waitFor()
            if (status == 0) {
                result = "successful~"
                return true
            } else {
                result = "failed~ cannot reach the IP address"
            }
        } catch (e: Exception) {
            result = "failed~ Exception"
        } finally {
            // Runs on every path, including the early return true, so result is always logged and
            // the process ended (which closes its streams).
            Log.i("TTT", "result = $result")
            process?.destroy()
        }

        return false
    }
    /**
     * This path bypasses the view model and calls HttpUtils directly on a new thread. It appends
     * the mobile, type, country code and platform as query parameters to Constant.API_SERVICE.
     */
    private fun getSMSCode(mobile: String) {
        Thread {
            try {

                val retStr = HttpUtils.get(
                    Constant.API_SERVICE + "/api/uac/v1/user/captcha" + "?mobile=" + mobile
                            + "&type=register" + "&countryCode=86" + "&platform=xiaoaoshiguang"
                )
                Log.e("1111 ", "1111 retStr=$retStr")

                // An empty response is skipped before parsing. A body that is not JSON makes
                // JSONObject throw, which the catch below logs.
                if (!TextUtils.isEmpty(retStr)) {
                    val json = JSONObject(retStr)
                    json.optString("errCode")
                }
            } catch (e: Exception) {
                // Catching here matters because an uncaught exception on this raw thread would end
                // the app process instead of just the request.
                e.printStackTrace()
                Log.e("1111 ", "1111 Exception= $e")
                Log.e("1111 ", "1111 Exception= ${e.printStackTrace()}")
            }

        }.start()
    }
}
