/*
 * Each method runs one UserApiService call inside launch. loadState goes to Loading, the response
 * is unwrapped with dataConvert, and loadState then goes to Success. getCaptcha and findPwd
 * publish the data to their events, while testGet and testPost only log it.
 */
package com.melrirex.superApp.user.viewmodel

import com.blankj.utilcode.util.LogUtils
import com.melrirex.base.bean.LoadState
import com.melrirex.base.dataConvert
import com.melrirex.base.launch
import com.melrirex.base.livedata.SingleLiveEvent
import com.melrirex.base.network.RetrofitManager
import com.melrirex.base.viewmodel.BaseViewModel
import com.melrirex.superApp.api.UserApiService
import com.melrirex.superApp.user.bean.request.FindPwdRequest

/**
 * 短信验证码，以及用验证码找回密码
 */
class CaptchaViewModel : BaseViewModel() {
    //验证码已发送
    val captcha = SingleLiveEvent<Any?>()
    //密码已重置
    val findPwdResult = SingleLiveEvent<Any?>()
    private val api = RetrofitManager.INSTANCE.createService(UserApiService::class.java)

    /**
     * @param type login / register / findPwd
     */
    fun getCaptcha(phone: String, type: String) {
        launch {
            loadState.value = LoadState.Loading()
            // The last two arguments are fixed for every captcha request; only phone and type
            // vary.
            captcha.value = api.getCaptcha(phone, type, "86", "xiaoaoshiguang").dataConvert()
            // If dataConvert throws, as it does for an error code, this line is skipped, so
            // Success is never posted for a failed request.
            loadState.value = LoadState.Success()
        }
    }

    fun findPwd(request: FindPwdRequest) {
        launch {
            loadState.value = LoadState.Loading()
            findPwdResult.value = api.findPwd(request).dataConvert()
            loadState.value = LoadState.Success()
        }
    }

    fun testGet() {
        launch {
            loadState.value = LoadState.Loading()
            LogUtils.e(api.testGet().dataConvert())
            loadState.value = LoadState.Success()
        }
    }

    fun testPost() {
        launch {
            loadState.value = LoadState.Loading()
            LogUtils.e(api.testPost().dataConvert())
            loadState.value = LoadState.Success()
        }
    }
}
