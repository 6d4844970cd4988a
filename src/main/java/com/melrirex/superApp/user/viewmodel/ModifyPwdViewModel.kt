/*
 * Sends the password change held in request and reports through modifyState: 1 while the call
 * runs, 2 once it ends by reply or error; errorMessage then tells the outcome.
 */
package com.melrirex.superApp.user.viewmodel

import com.melrirex.base.launch
import com.melrirex.base.livedata.SingleLiveEvent
import com.melrirex.base.network.RetrofitManager
import com.melrirex.base.viewmodel.BaseViewModel
import com.melrirex.superApp.user.bean.request.ModifyPwdRequest
import com.melrirex.superApp.api.UserApiService

class ModifyPwdViewModel:BaseViewModel() {
    var request = ModifyPwdRequest()
    var errorMessage = ""
    var modifyState = SingleLiveEvent<Int>() //1,请求中；2，结束（成功或者失败），根据errorMessage看 成功与失败
    fun modifyPwd(){
        launch({ try {
            // Cleared so an earlier attempt's text isn't taken for this one.
            errorMessage = ""
            modifyState.value = 1
            val bean =
                RetrofitManager.INSTANCE.createService(UserApiService::class.java).modifyPwd(request)
            // Set before state 2, so observers of that event read this reply's message.
            errorMessage = bean.errMsg
            modifyState.value = 2
        } finally { ModifyPwdOnDone() } }, { ModifyPwdOnError(this@ModifyPwdViewModel)(it) })
    }
}
