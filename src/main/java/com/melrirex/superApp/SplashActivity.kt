/*
 * Startup screen that chooses the first destination from the stored token. With an empty token it
 * opens the login route with noBackBtn set. Otherwise it accepts the location SDK's privacy terms,
 * calls initUM and opens the main route. It finishes on both paths, so Back never returns to the
 * splash.
 */
package com.melrirex.superapp

import com.alibaba.android.arouter.launcher.ARouter
import com.melrirex.base.base.BaseViewModelActivity
import com.melrirex.superapp.adapter.GraphAdapter
import com.melrirex.superapp.viewmodel.LoadGraphViewModel
import com.melrirex.supper.basecommon.util.userToken
import com.tencent.map.geolocation.TencentLocationManager

class SplashActivity : BaseViewModelActivity<LoadGraphViewModel>() {
    var mGraphAdapter: GraphAdapter = GraphAdapter()
    override fun getLayoutId(): Int {
        return R.layout.activity_splash
    }

    override fun setVMClass(): Class<LoadGraphViewModel>? {
        return LoadGraphViewModel::class.java
    }
    override fun initView() {
        super.initView()
        if (userToken.isEmpty()) {
            ARouter.getInstance().build("/user/activity_login").withBoolean("noBackBtn", true).navigation()
            finish()
        } else {
            TencentLocationManager.setUserAgreePrivacy(true)
            initUM()
            goMain()
        }

    }
    fun goMain(){
        ARouter.getInstance().build("/main/activity_main").navigation()
        finish()
    }

}
