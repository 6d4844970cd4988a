/*
 * Shows the upgrade details of one device, received as a routed extra, and lets the user start its
 * upgrade. initView first injects that extra and then fills the image, name, code and optional
 * update notes from it. It then picks, by centerStatus, whether to show the start button or open
 * the upgrade dialog at once. Tapping start on an online device asks the view model to begin the
 * upgrade for its sn. Each emission of postUpgradeBeginUpgradeStatus opens the same dialog, and
 * closing that dialog finishes the activity.
 */
package com.melrirex.scenes.activity

import android.view.View
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.blankj.utilcode.util.ToastUtils
import com.melrirex.base.base.BaseViewModelActivity
import com.melrirex.base.utils.GlideEngine
import com.melrirex.base.utils.isEmptyStr
import com.melrirex.base.utils.printNoNull
import com.melrirex.scenes.R
import com.melrirex.scenes.bean.GetDeviceUpdateponse
import com.melrirex.scenes.dialog.DeviceupdateDialog
import com.melrirex.scenes.dialog.DeviceupdateDialogListener
import com.melrirex.scenes.viewmodel.DevcieUpdateViewModel
import kotlinx.android.synthetic.main.activity_device_update_desc.*

@Route(path = "/scenes/deviceshare/activity/deviceUpdateDescInfo")
class DeviceUpdateDescActivity : BaseViewModelActivity<DevcieUpdateViewModel>() {
    // ARouter.inject in initView fills this from the extra under this key, and every read below
    // uses it, so inject has to run before any of them.
    @Autowired(name = "getDeviceUpdateponse")
    @JvmField
    var mGetDeviceUpdateponse  = GetDeviceUpdateponse()
    override fun getLayoutId()= R.layout.activity_device_update_desc
    override fun initView() {
        super.initView()
        ARouter.getInstance().inject(this)
        stateObserver(true)
        backIv.setOnClickListener { finish() }
        startUpdateBt.setOnClickListener {
            // A value of 0 stops the request and only shows the offline toast; any other value
            // goes on to the view model.
            if(mGetDeviceUpdateponse.isOnline == 0){
                ToastUtils.showShort(getString(R.string.device_offline))
                return@setOnClickListener
            }
            getViewModel().postUpgradeBeginUpgrade(mGetDeviceUpdateponse.sn)
        }
        GlideEngine.createGlideEngine().loadImage(this,mGetDeviceUpdateponse.deviceImg,imageIv)
        nameTv.text = mGetDeviceUpdateponse.deviceName.printNoNull()
        secondTitleTv.text = mGetDeviceUpdateponse.deviceCode.printNoNull()
        val centerResult = mGetDeviceUpdateponse.centerResult
        // The notes block is shown only when centerResult exists and its updateContent is not
        // empty; otherwise the whole block is hidden.
        if(centerResult != null && !centerResult.updateContent.isEmptyStr()){
            updateContentLL.visibility = View.VISIBLE
            updateContentTv.text = centerResult.updateContent.printNoNull()
        }else{
            updateContentLL.visibility = View.GONE
        }

        // Status 1 opens the upgrade dialog at once, 2 or 3 shows the start button, and 6 or any
        // other value hides it.
        when(mGetDeviceUpdateponse.centerStatus){
            1 -> {
                DeviceupdateDialog(mGetDeviceUpdateponse.sn,this,getViewModel(),object :
                    DeviceupdateDialogListener {
                    // Closing the dialog always finishes the activity, whatever isSelfDismiss is.
                    override fun dismissListener(isSelfDismiss: Boolean) {
                        finish()
                    }

                }).show()
            }
            2, 3 -> {
                startUpdateBt.visibility = View.VISIBLE
            }
            6 -> {
                startUpdateBt.visibility = View.GONE
            }
            else -> startUpdateBt.visibility = View.GONE
        }
        initObserve()
    }

    private fun initObserve(){
        // Every emission opens a new dialog, whatever value it carries.
        getViewModel().postUpgradeBeginUpgradeStatus.observe(this) {
            DeviceupdateDialog(mGetDeviceUpdateponse.sn,this,getViewModel(),object :
                DeviceupdateDialogListener {
                override fun dismissListener(isSelfDismiss: Boolean) {
                    finish()
                }
            }).show()
        }
    }

    override fun setVMClass() = DevcieUpdateViewModel::class.java

}
