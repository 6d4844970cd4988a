/*
 * Serves as a routed entry screen. It fetches the service fragment from ARouter by path and shows
 * it in fragmentView with an open transition.
 */
package com.melrirex.superapp.service.activity

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentTransaction

import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.melrirex.base.base.BaseActivity
import com.melrirex.superapp.service.R

/**
 * Other modules reach this screen through this ARouter path instead of the class.
 */
@Route(path = "/service/activity/common")
class ServerMainActivity : BaseActivity() {

    override fun getLayoutId() = R.layout.activity_server_main

    override fun initView() {
        super.initView()
        setTitle(getString(R.string.service))
        val fragment: Fragment =
            ARouter.getInstance().build("/service/fragment_service").navigation() as Fragment
        supportFragmentManager.beginTransaction().apply {
            replace(
                R.id.fragmentView,
                fragment
            )
            setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
            // A plain commit throws if the state is already saved. The other screens use
            // commitAllowingStateLoss instead.
            commit()
        }
    }

}
