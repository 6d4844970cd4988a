/*
 * Shows the users a device has been shared with, taken from the bean the router passes under
 * "data". Each row's button switches that user's deviceStatus between 0 and 1. A click sends the
 * opposite state and the row position to putDeviceShareShared. When putState emits that position,
 * the observer flips the row's local status and redraws only that item. The local flag changes
 * only after that emission, never on the click itself.
 */
package com.melrirex.scenes.activity

import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.blankj.utilcode.util.LogUtils
import com.melrirex.base.base.BaseViewModelActivity
import com.melrirex.scenes.R
import com.melrirex.scenes.adapter.DeviceShareUserListAdapter
import com.melrirex.scenes.bean.GetDeviceShareManagerResponse
import com.melrirex.scenes.viewmodel.DeviceShareViewModel

@Route(path = "/scenes/deviceshare/activity/deviceShare")
class DeviceShareUserListActivity : BaseViewModelActivity<DeviceShareViewModel>() {
    /**
     * ARouter.inject in initView fills this field. If nothing is passed it stays null, the list
     * stays empty and the add icon does nothing.
     */
    @JvmField
    @Autowired(name = "data")
    var dataBean: GetDeviceShareManagerResponse? = null
    var adapter: DeviceShareUserListAdapter = DeviceShareUserListAdapter(ArrayList())
    override fun getLayoutId(): Int {
        return R.layout.activity_device_share
    }

    override fun initView() {
        super.initView()
        ARouter.getInstance().inject(this)
        stateObserver(true)
        findViewById<RecyclerView>(R.id.deviceShareRv).layoutManager =
            LinearLayoutManager(this, RecyclerView.VERTICAL, false)

        // The child click listener below fires only for view ids registered here.
        adapter.addChildClickViewIds(R.id.bt)
        adapter.setOnItemChildClickListener { _, view, position ->
            val data = adapter.data[position]
            when (view.id) {
                R.id.bt -> {
                    // Example: deviceStatus 0 sends state 1, and any other value, such as 1, sends
                    // 0.
                    var state = 1
                    if (data.deviceStatus == 0) {
                        state = 1
                    } else {
                        state = 0
                    }
                    getViewModel().putDeviceShareShared(data.userDeviceId, state, position)
                }
            }
        }
        findViewById<RecyclerView>(R.id.deviceShareRv).adapter = adapter
        // This runs while the adapter is still empty, so the add icon is always made visible, even
        // when sharedUser later fills the list.
        setEmptyView()
        dataBean?.let {
            adapter.setNewInstance(dataBean!!.sharedUser)
        }
        initObserve()
    }

    private fun initObserve() {
        getViewModel().putState.observe(this) {
            // it is the row index sent with the request. The flip repeats the click rule: 0
            // becomes 1, and anything else becomes 0.
            val bean = adapter.data[it]
            if (bean.deviceStatus == 0) {
                bean.deviceStatus = 1
            } else {
                bean.deviceStatus = 0
            }
            adapter.notifyItemChanged(it)

        }
    }


    private fun setEmptyView() {
        if (adapter.data.isEmpty()) {
            LogUtils.e("empty data")
            adapter.setEmptyView(R.layout.layout_empty_share_device_user_view)
            titleBarRightIv?.apply {
                visibility = View.VISIBLE
                setImageResource(R.drawable.img_add)
                setOnClickListener {
                    dataBean?.let {
                        // This passes the device's sn under the key that DeviceShareActivity reads
                        // into its @Autowired sn field.
                        ARouter.getInstance().build("/scenes/deviceshare/activity/deviceshare")
                            .withString("sn", dataBean!!.sn)
                            .navigation()
                    }
                }
            }
        }
    }

    override fun setVMClass(): Class<DeviceShareViewModel> {
        return DeviceShareViewModel::class.java
    }
}
