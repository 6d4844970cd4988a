/*
 * Sends a one-field profile change to the user API and publishes the user info the server returns
 * through a one-shot live event. The caller passes the new value as a string plus a numeric field
 * code. The code picks which single property of the request bean receives the value, and the
 * request also carries the current user's id.
 */
package com.melrirex.superApp.user.viewmodel

import com.melrirex.base.dataConvert
import com.melrirex.base.launch
import com.melrirex.base.livedata.SingleLiveEvent
import com.melrirex.base.network.RetrofitManager
import com.melrirex.base.viewmodel.BaseViewModel
import com.melrirex.superApp.api.UserApiService
import com.melrirex.superApp.user.bean.request.UserInfoEditBean
import com.melrirex.superApp.user.bean.response.UserInfoBean
import com.melrirex.supper.basecommon.util.getUser

class UserInfoEditViewModel : BaseViewModel() {
    val userInfo = SingleLiveEvent<UserInfoBean>()
    fun editUserInfo(value: String, field: Int) {
        launch({
            //nickName = 1, sex = 2, height = 3, weight = 4, birthDate = 5, tolerance = 6, image = 7
            val request = UserInfoEditBean()
            // If getUser() yields null, userId stays null and the request is still sent.
            request.userId = getUser()?.id

            // Codes follow the comment above; for example, field 3 with "180" sets only height.
            // Any code outside 1–7 assigns nothing, yet the request still goes out with just the
            // user id.
            when (field) {
                1 -> {
                    request.nickName = value
                }

                2 -> {
                    request.sex = value
                }

                3 -> {
                    request.height = value
                }

                4 -> {
                    request.weight = value
                }

                5 -> {
                    request.birthDate = value
                }

                6 -> {
                    request.tolerance = value
                }

                7 -> {
                    request.image = value
                }

                else -> {
                }
            }
            // The service is created anew on every call, and whatever dataConvert returns becomes
            // the event's value.
            userInfo.value =
                RetrofitManager.INSTANCE.createService(UserApiService::class.java)
                    .updateUserInfo(request).dataConvert()

        })
    }


}
