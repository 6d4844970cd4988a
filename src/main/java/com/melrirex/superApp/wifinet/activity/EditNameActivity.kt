/*
 * Lets the user name a device, binds it, then forwards to a web page for that device. The name
 * field is prefilled from the typeName extra and the image from the stored imageSrc. Tapping next
 * passes the field text to EditNameViewModel.bindDevice. When the view model's response emits, a
 * loading dialog shows. Three seconds later the activity opens the common web route with a URL
 * built from the h5Path extra plus user id, type code, serial number and token. It then posts on
 * the get_user_device channel and finishes.
 */
package com.melrirex.superapp.wifinet.activity

import android.content.Intent
import android.util.Log
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.bumptech.glide.Glide
import com.jeremyliao.liveeventbus.LiveEventBus
import com.melrirex.base.base.BaseViewModelActivity
import com.melrirex.base.utils.SpUtil
import com.melrirex.superapp.wifinet.R
import com.melrirex.superapp.wifinet.bean.response.BindDeviceResponse
import com.melrirex.superapp.wifinet.viewmodel.EditNameViewModel
import com.melrirex.supper.basecommon.util.userId
import com.melrirex.supper.basecommon.util.userToken
import java.util.Timer
import java.util.TimerTask

@Route(path = "/wifiNet/activity/editName")
class EditNameActivity : BaseViewModelActivity<EditNameViewModel>(), View.OnClickListener {

    override fun getLayoutId(): Int {
        return R.layout.activity_device_name_edit

    }

    override fun initView() {
        super.initView()
        findViewById<ImageView>(R.id.iv_next).setOnClickListener(this)
        setBackClickListener(this)
        // imageSrc, typeCode and sn come from SpUtil with the given default, so the URL below
        // still builds when a key was never stored.
        val imageSrc = SpUtil.get<String>("imageSrc", "")
        val typeCode = SpUtil.get<String>("typeCode", "")
        val sn = SpUtil.get<String>("sn", "")
        val h5Path = intent.getStringExtra("h5Path")
        val typeName = intent.getStringExtra("typeName")

        findViewById<EditText>(R.id.et_device_name).setText(typeName)

        Glide.with(this).load(imageSrc).into(findViewById<ImageView>(R.id.iv_device))

        viewModel.response.observe(this, { response: BindDeviceResponse ->
            showLoadingDialog()
            // The TimerTask runs on a background thread after 3*1000 = 3000 ms, and each emission
            // of response schedules its own Timer.
            Timer().schedule(object : TimerTask() {
                override fun run() {
                    // Both branches build the same URL, and a non-empty bluetoothName only adds
                    // the isBinding flag.
                    if (response.bluetoothName.isNullOrEmpty()){
                        Log.e("地址", "run: "+ h5Path+"?userid=${userId}&typecode=${typeCode}&sn=${sn}" )
                        ARouter.getInstance()
                            .build("/common/activity_web")
                            .withString("url", "" + h5Path + "?userid=${com.melrirex.supper.basecommon.util.userId}&typecode=${typeCode}&sn=${sn}&token=${userToken}")
                            .withBoolean("backToHome", true)
                            .navigation()

                    }else{
                        Log.e("地址", "run: "+ h5Path+"?userid=${userId}&typecode=${typeCode}&sn=${sn}" )
                        ARouter.getInstance()
                            .build("/common/activity_web")
                            .withString("url", "" + h5Path + "?userid=${com.melrirex.supper.basecommon.util.userId}&typecode=${typeCode}&sn=${sn}&token=${userToken}")
                            .withBoolean("backToHome", true)
                            .withBoolean("isBinding",true)
                            .navigation()
                    }
                    // Posting "1" on get_user_device notifies that channel's observers before this
                    // screen closes.
                    LiveEventBus.get("get_user_device", String::class.java).post("1")
                    dismissLoadingDialog()
                    finish()
                }
            }, 3*1000)
        })
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.iv_next -> {
                viewModel.bindDevice(findViewById<EditText>(R.id.et_device_name).text.toString())
            }

            // Back routes to the main activity with NEW_TASK and CLEAR_TOP, so activities above an
            // existing main activity are cleared.
            R.id.iv_back ->{
                ARouter.getInstance()
                    .build("/main/activity_main")
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    .navigation()
            }
            else -> {}
        }
    }

    override fun setVMClass(): Class<EditNameViewModel> {
        return EditNameViewModel::class.java
    }

}
