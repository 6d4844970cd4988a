/*
 * Registered with ARouter at /scenes/fragment/main. Its four texts open the device sharing, shop
 * list, firmware update and health article screens.
 */
package com.melrirex.scenes.fragment

import android.content.Intent
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.melrirex.base.base.BaseFragment
import com.melrirex.scenes.R
import com.melrirex.scenes.activity.DeviceShareManagerActivity
import com.melrirex.scenes.activity.ShopListActivity
import kotlinx.android.synthetic.main.fragment_secenes_main.*

/**
 * The scenes tab: entries to the scenes screens.
 */
@Route(path = "/scenes/fragment/main")
class SecenesMainFragment : BaseFragment() {

    override fun getLayoutId() = R.layout.fragment_secenes_main

    // The synthetic view properties look the views up in the inflated layout, so this must run
    // only after getLayoutId's layout is in place.
    override fun initView() {
        tv_device_share.setOnClickListener {
            startActivity(Intent(activity, DeviceShareManagerActivity::class.java))
        }
        tv_shop.setOnClickListener {
            startActivity(Intent(activity, ShopListActivity::class.java))
        }
        tv_device_update.setOnClickListener {
            // This screen and the next one are opened by route path through ARouter, so no class
            // reference is needed here.
            ARouter.getInstance().build("/scenes/deviceshare/activity/deviceupdateList").navigation()
        }
        tv_health.setOnClickListener {
            ARouter.getInstance().build("/info/activity_healthy_knowledge_list").navigation()
        }
    }
}
