/*
 * Lists devices with upgrade information and opens the detail screen for the row the user taps.
 * Each onResume calls autoRefresh, and its refresh listener asks the view model for the list. The
 * observer then stops the spinner, swaps in the new rows and sets the empty placeholder when no
 * rows came back. Because of this, coming back from the detail screen reloads the list.
 */
package com.melrirex.scenes.activity

import androidx.recyclerview.widget.LinearLayoutManager
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.blankj.utilcode.util.LogUtils
import com.melrirex.base.base.BaseViewModelActivity
import com.melrirex.scenes.R
import com.melrirex.scenes.adapter.DeviceUpdateListAdapter
import com.melrirex.scenes.viewmodel.DevcieUpdateViewModel
import kotlinx.android.synthetic.main.activity_device_update_list.*

@Route(path = "/scenes/deviceshare/activity/deviceupdateList")
class DeviceUpdateListActivity : BaseViewModelActivity<DevcieUpdateViewModel>() {
    var adapter = DeviceUpdateListAdapter()

    override fun getLayoutId() = R.layout.activity_device_update_list

    override fun initView() {
        super.initView()
        stateObserver(true)
        deviceupdateRv.layoutManager = LinearLayoutManager(this,LinearLayoutManager.VERTICAL,false)
        deviceupdateRv.adapter = adapter
        // The whole item is sent under key "getDeviceUpdateponse".
        adapter.setOnItemClickListener { _, _, position ->
            ARouter.getInstance()
                .build("/scenes/deviceshare/activity/deviceUpdateDescInfo")
                .withSerializable("getDeviceUpdateponse",adapter.data[position]).navigation()
        }
        // Called before the first load so the placeholder is ready as soon as the list shows,
        // while it still has no rows.
        setEmptyView()
        deviceupdateSrf.setOnRefreshListener {
            getViewModel().getDeviceUpdateList()
        }

        initObserve()


    }

    private fun initObserve(){
        getViewModel().deviceUpdateList.observe(this) {
            deviceupdateSrf.finishRefresh()
            // The new list replaces all rows at once; this list has no paging.
            adapter.setNewInstance(it as MutableList)
            setEmptyView()

        }
    }
    //重置数据
    override fun onResume() {
        super.onResume()
    // This runs on the first display and on every later return, so each resume requests the list
    // again.
    deviceupdateSrf.autoRefresh()

    }

    private fun setEmptyView(){
        // The placeholder is set only when there are no rows; when there are rows, nothing here
        // changes.
        if(adapter.data.isEmpty()) {
            LogUtils.e("empty data")
            adapter.setEmptyView(R.layout.layout_empty_device_update_view)
        }
    }
    override fun setVMClass() =  DevcieUpdateViewModel::class.java
}
