package com.melrirex.superApp.user.viewmodel

import com.melrirex.base.dataConvert
import com.melrirex.base.launch
import com.melrirex.base.livedata.SingleLiveEvent
import com.melrirex.base.network.RetrofitManager
import com.melrirex.base.viewmodel.BaseViewModel
import com.melrirex.superApp.user.bean.request.RegisterBean
import com.melrirex.superApp.user.bean.response.LoginRegisterResponseBean
import com.melrirex.superApp.api.UserApiService

/**
 * 注册页面viewModel
 */
class RegisterViewModel : BaseViewModel() {
    //注册结果
    val registerResult = SingleLiveEvent<LoginRegisterResponseBean>()

    /**
     * 注册
     * @param phone 手机号
     * @param psw 密码
     * @param captcha 验证码
     */
    fun doRegister(phone: String, psw: String, captcha: String) {
        // DoRegisterOnError is empty, so a failed request leaves registerResult unset.
        launch({
            val bean = RegisterBean(phone, psw, captcha)
            val api = RetrofitManager.INSTANCE.createService(UserApiService::class.java)
            val response = api.register(bean)
            // Assigned only after register and dataConvert both return; observers see no value
            // for a failed attempt.
            registerResult.value = response.dataConvert()
        }, { DoRegisterOnError(it) })
    }
}
