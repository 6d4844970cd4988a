/*
 * Keeps one UserInfoBean in a static field; setUserInfo replaces it and getUserInfo returns that
 * same reference.
 */
package com.melrirex.superApp.user;

import com.melrirex.superApp.user.bean.response.UserInfoBean;

/**
 * 当前用户资料的缓存；null 表示未加载或已退出
 */
public final class UserInfoManager {

    private static UserInfoBean userInfo;

    /**
     * Private, so the class is used only through its static methods.
     */
    private UserInfoManager() {
    }

    public static UserInfoBean getUserInfo() {
        return userInfo;
    }

    public static void setUserInfo(UserInfoBean info) {
        userInfo = info;
    }
}
