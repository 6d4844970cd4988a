/*
 * Shows a list of GetDeviceShareManagerResponse entries, which
 * DeviceShareViewModel.deviceShareShared loads whenever the pull-to-refresh layout refreshes. A
 * refresh starts automatically in initView and again in every onResume, so the list reloads when
 * the user comes back from another screen. The list observer fills the adapter, updates the empty
 * view and ends the refresh animation. Tapping a row opens the shared-user screen through the
 * router and passes that row's bean.
 */
package com.melrirex.scenes.activity

import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.launcher.ARouter
import com.blankj.utilcode.util.LogUtils
import com.melrirex.base.base.BaseViewModelActivity
import com.melrirex.scenes.R
import com.melrirex.scenes.adapter.DeviceShareListAdapter
import com.melrirex.scenes.bean.GetDeviceShareManagerResponse
import com.melrirex.scenes.viewmodel.DeviceShareViewModel
import com.scwang.smart.refresh.layout.SmartRefreshLayout

class DeviceShareManagerActivity : BaseViewModelActivity<DeviceShareViewModel>() {
    var adapter: DeviceShareListAdapter = DeviceShareListAdapter(ArrayList())
    override fun getLayoutId(): Int {
        return R.layout.activity_device_share_message
    }

    override fun onResume() {
        super.onResume()
        // This reloads the list after returning from the user list screen, where share states may
        // have changed.
        findViewById<SmartRefreshLayout>(R.id.deviceShareSrf).autoRefresh()
    }

    override fun initView() {
        super.initView()
        stateObserver(true)
        findViewById<RecyclerView>(R.id.deviceShareRv).layoutManager =
            LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        findViewById<RecyclerView>(R.id.deviceShareRv).adapter = adapter
        adapter.setOnItemClickListener { _, _, position ->
            val bean = adapter.data[position]
            // This path and the "data" key match DeviceShareUserListActivity's route and its
            // @Autowired name.
            ARouter.getInstance().build("/scenes/deviceshare/activity/deviceShare")
                .withSerializable("data", bean)
                .navigation()
        }
        setEmptyView()
        findViewById<SmartRefreshLayout>(R.id.deviceShareSrf).setOnRefreshListener {
            getViewModel().deviceShareShared()
        }
        initObserve()
        findViewById<SmartRefreshLayout>(R.id.deviceShareSrf).autoRefresh()
    }

    private fun initObserve() {
        getViewModel().mGetDeviceShareResponseList.observe(this) {
            // A null emission keeps the old rows but still reaches finishRefresh, so the refresh
            // animation always ends.
            if (it != null) {
                adapter.setNewInstance(it as MutableList<GetDeviceShareManagerResponse>)
            }
            setEmptyView()
            findViewById<SmartRefreshLayout>(R.id.deviceShareSrf).finishRefresh()
        }
    }


    private fun setEmptyView() {
        // This only acts when the list is empty. A filled list leaves the empty view and title-bar
        // icon as they were.
        if (adapter.data.isEmpty()) {
            LogUtils.e("empty data")
            adapter.setEmptyView(R.layout.layout_empty_share_device_view)
            // On this screen the add icon stays hidden and its click handler does nothing.
            titleBarRightIv?.apply {
                visibility = View.GONE
                setImageResource(R.drawable.img_add)
                setOnClickListener {
                }
            }
        }
    }

    override fun setVMClass(): Class<DeviceShareViewModel> {
        return DeviceShareViewModel::class.java
    }
}
