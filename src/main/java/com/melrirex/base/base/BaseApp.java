/*
 * Stores the running Application in a static field during onCreate and initializes the utility
 * library with it. getInstance and getContext return null until onCreate has run, and initARouter
 * runs only when a subclass calls it.
 */
package com.melrirex.base.base;

import android.app.Application;
import android.content.Context;

import com.alibaba.android.arouter.launcher.ARouter;
import com.blankj.utilcode.util.Utils;

/**
 * 应用基类：保存应用上下文（SpUtil、ToastUtil、AppUtil 不传 Context 时使用），初始化路由
 */
public class BaseApp extends Application {

    private static BaseApp instance;

    public static BaseApp getInstance() {
        return instance;
    }

    public static Context getContext() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        Utils.init(this);
    }

    /**
     * 路由初始化，调试模式下打开日志
     */
    protected void initARouter() {
        ARouter.openLog();
        ARouter.openDebug();
        ARouter.init(this);
    }
}
