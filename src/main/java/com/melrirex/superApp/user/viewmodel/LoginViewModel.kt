/*
 * Logs a user in and exposes the server's reply. login wraps its arguments in a LoginBean, marks
 * loadState as Loading, and calls the login endpoint. It then stores the converted reply in
 * loginResult and marks loadState as Success.
 */
package com.melrirex.superApp.user.viewmodel

import com.melrirex.base.bean.LoadState
import com.melrirex.base.dataConvert
import com.melrirex.base.launch
import com.melrirex.base.livedata.SingleLiveEvent
import com.melrirex.base.network.RetrofitManager
import com.melrirex.base.viewmodel.BaseViewModel
import com.melrirex.superApp.api.UserApiService
import com.melrirex.superApp.user.bean.request.LoginBean
import com.melrirex.superApp.user.bean.response.LoginRegisterResponseBean

class LoginViewModel : BaseViewModel() {
    /**
     * 登录结果
     */
    val loginResult = SingleLiveEvent<LoginRegisterResponseBean>()

    /**
     *登录
     *@param phone 手机号
     *@param captcha 验证码
     *@param psw 密码
     *@param loginType 登录方式
     */
    fun login(phone: String, captcha: String?, psw: String?, loginType: String) {
        launch({
            val loginBean =
                LoginBean(phone = phone, password = psw, captcha = captcha, loginType = loginType)
            // Inside run, login refers to the service's method, not to this ViewModel's login.
            RetrofitManager.INSTANCE
                .createService(UserApiService::class.java).run {
                    loadState.value = LoadState.Loading()
                    // If dataConvert throws, loginResult is left unset and the Success state below
                    // is never reached.
                    loginResult.value = login(loginBean).dataConvert()
                    loadState.value = LoadState.Success()
                }
        })
    }
}
