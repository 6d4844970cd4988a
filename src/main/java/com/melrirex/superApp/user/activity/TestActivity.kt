/*
 * Hosts TestFragment in the fl_content container of activity_user_host; replace swaps out any
 * fragment already there instead of stacking another.
 */
package com.melrirex.superApp.user.activity

import com.melrirex.base.base.BaseActivity
import com.melrirex.superApp.user.R
import com.melrirex.superApp.user.fragment.TestFragment

/**
 * 网络与验证码测试
 */
class TestActivity : BaseActivity() {

    override fun getLayoutId(): Int = R.layout.activity_user_host

    override fun initView() {
        super.initView()
        supportFragmentManager.beginTransaction().replace(R.id.fl_content, TestFragment()).commit()
    }
}
