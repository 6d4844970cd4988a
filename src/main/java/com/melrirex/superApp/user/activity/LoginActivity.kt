/*
 * Hosts the login and registration fragments in fl_content and is opened through ARouter. The
 * right title text also records which page is showing, and showPage swaps the fragment and both
 * titles together.
 */
package com.melrirex.superApp.user.activity

import android.view.View
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.melrirex.base.base.BaseActivity
import com.melrirex.superApp.user.R
import com.melrirex.superApp.user.fragment.LoginFragment
import com.melrirex.superApp.user.fragment.RegisterFragment

/**
 * 登录与注册：标题栏右侧在两者之间切换
 */
@Route(path = "/user/activity_login")
class LoginActivity : BaseActivity() {

    //从启动页打开时没有返回键
    @JvmField
    @Autowired
    var noBackBtn = false

    override fun getLayoutId(): Int = R.layout.activity_user_host

    override fun initView() {
        super.initView()
        // Must run before noBackBtn is read below; otherwise the route's extra has not yet been
        // applied.
        ARouter.getInstance().inject(this)
        if (noBackBtn) {
            findViewById<View>(R.id.iv_back).visibility = View.GONE
        }
        setShowRight()
        // A right title of user_register means login is showing, so registration opens; any other
        // text opens login.
        setRightClickListener { showPage(rightTitle == getString(R.string.user_register)) }
        showPage(false)
    }

    private fun showPage(register: Boolean) {
        title = getString(if (register) R.string.user_register else R.string.user_login)
        rightTitle = getString(if (register) R.string.user_login else R.string.user_register)
        supportFragmentManager.beginTransaction()
            .replace(R.id.fl_content, if (register) RegisterFragment() else LoginFragment())
            .commit()
    }
}
