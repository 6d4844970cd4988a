/*
 * Top-level helpers read, write and remove single values in the SpUtil store under fixed keys:
 * login token, user object and id, language, SN, a cached region list and the privacy-consent
 * flag. Each getter passes SpUtil a fallback value, such as "zh_CN" for language or false for
 * consent.
 */
package com.melrirex.supper.basecommon.util

import com.melrirex.base.bean.UserBean
import com.melrirex.base.utils.SpUtil
import com.melrirex.supper.basecommon.bean.GetReginResponse
import com.melrirex.supper.basecommon.bean.GetReginResponseListBean

/**
 * Clears only the login-related entries; language, SN, the region cache and privacy consent stay
 * stored.
 */
fun removeUserInfo() {
    removeUserToken()
    removeUser()
    removeUserId()
}

fun getUserToken() = SpUtil.get("user_token", "")

fun setUserToken(token: String) { SpUtil.set("user_token", token) }

fun removeUserToken() { SpUtil.remove("user_token") }

fun getUser() = SpUtil.getObject("com.melrirex.superApp.user.user", UserBean::class.java)

fun setUser(user: UserBean) { SpUtil.set("com.melrirex.superApp.user.user", user) }

fun removeUser() { SpUtil.remove("com.melrirex.superApp.user.user") }

fun getUserId() = SpUtil.get("user_id", "")

fun setUserId(id: String) { SpUtil.set("user_id", id) }

fun removeUserId() { SpUtil.remove("user_id") }

fun getLanguage() = SpUtil.get("language", "zh_CN")

fun setLanguage(language: String) { SpUtil.set("language", language) }

fun getSN() = SpUtil.get("sn", "")

fun setSN(sn: String) { SpUtil.set("sn", sn) }

/**
 * Returns a new empty list when no cached bean comes back, so callers test size rather than null.
 */
fun getCityList(): List<GetReginResponse> {
    val bean = SpUtil.getObject("CITY_DATA", GetReginResponseListBean::class.java)
    if (bean != null) {
        return bean.getReginResponseList
    }
    return mutableListOf()
}

/**
 * The list is wrapped in a GetReginResponseListBean because getCityList reads that same type back
 * from CITY_DATA.
 */
fun setCityList(list: List<GetReginResponse>) {
    val cityListBean = GetReginResponseListBean().apply {
        this.getReginResponseList = list
    }
    SpUtil.setObject("CITY_DATA", cityListBean)
}

fun getAgreePrivacyPolicy() = SpUtil.get("AGREE_PRIVACY_POLICY", false)

fun agreePrivacyPolicy(agree: Boolean) { SpUtil.set("AGREE_PRIVACY_POLICY", agree) }
