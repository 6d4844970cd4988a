/*
 * The router opens this screen with a device serial number injected into sn. It reads a phone
 * number from the input field and asks DeviceShareViewModel to share that device with that number.
 * When mDeviceShareResponse emits, it shows a success toast and closes itself.
 */
package com.melrirex.scenes.activity

import android.widget.EditText
import android.widget.TextView
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.blankj.utilcode.util.ToastUtils
import com.melrirex.base.base.BaseViewModelActivity
import com.melrirex.base.utils.isEmptyStr
import com.melrirex.scenes.R
import com.melrirex.scenes.viewmodel.DeviceShareViewModel

@Route(path = "/scenes/deviceshare/activity/deviceshare")
class DeviceShareActivity : BaseViewModelActivity<DeviceShareViewModel>() {
    @JvmField
    @Autowired
    var sn: String = ""
    override fun getLayoutId(): Int {
        return R.layout.activity_device_share_main
    }

    override fun initView() {
        super.initView()
        // Until injection runs, sn keeps its empty default, so this must happen before any click
        // can read it.
        ARouter.getInstance().inject(this)
        stateObserver(true)
        // Any emission counts as success, because the emitted value itself is never inspected.
        getViewModel().mDeviceShareResponse.observe(this) {
            ToastUtils.showShort(getString(R.string.share_success))
            finish()
        }
        findViewById<TextView>(R.id.querySarebt).setOnClickListener {
            val phone = findViewById<EditText>(R.id.phoneEt).text.toString()
            // An empty phone number stops here with a prompt, so no share request is sent.
            if (isEmptyStr(phone)) {
                ToastUtils.showShort(getString(R.string.input_phone_num))
                return@setOnClickListener
            }
            getViewModel().shareDevice(sn, phone)
        }
    }

    override fun setVMClass(): Class<DeviceShareViewModel> {
        return DeviceShareViewModel::class.java
    }
}
