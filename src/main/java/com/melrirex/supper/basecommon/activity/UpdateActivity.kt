/*
 * Checks for an app update and, when one exists, takes a dialog through download and install.
 * initView builds the dialog, observes updateBean and only then calls checkUpdate; a reply with
 * isupgrade 1 shows the notice, and any other value closes the screen. The DownloadListener
 * callbacks switch to the UI thread before touching the dialog. Once install permission is
 * granted, isInstall makes the next onResume close this activity.
 */
package com.melrirex.supper.basecommon.activity

import android.os.Build
import android.widget.Toast
import com.melrirex.base.base.BaseViewModelActivity
import com.melrirex.base.utils.AppUtil
import com.melrirex.base.utils.DownloadListener
import com.melrirex.base.utils.DownloadUtil
import com.melrirex.base.utils.ToastUtil
import com.melrirex.supper.basecommon.R
import com.melrirex.supper.basecommon.bean.UpdateRequestBean
import com.melrirex.supper.basecommon.viewmodel.CommonViewModel
import com.melrirex.supper.basecommon.widget.UpdateDialog
import com.yanzhenjie.permission.AndPermission
import java.io.File

class UpdateActivity : BaseViewModelActivity<CommonViewModel>(), DownloadListener {

    private var updateUrl: String? = ""

    private var isInstall: Boolean = false

    override fun setVMClass(): Class<CommonViewModel> {
        return CommonViewModel::class.java
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_update
    }

    override fun initView() {
        super.initView()
        // updateDialog is lateinit and must be assigned here, before any listener or callback
        // below uses it.
        updateDialog = UpdateDialog(this)
        updateDialog.setOnUpdateClickListener {
            if (!updateUrl.isNullOrEmpty()) {
                DownloadUtil.downloadFile(updateUrl, this)
                updateDialog.showDownloadView()
            }
        }
        updateDialog.setOnCancelClickListener {
            updateDialog.dismiss()
            finish()
        }
        // A non-zero from makes a no-update reply show a toast; a missing extra reads as 0 and
        // closes silently.
        val from =  intent.getIntExtra("from", 0)
        stateObserver(true, false, {
            finish()
        }, false)

        getViewModel().updateBean.observe(this) {
            if (it.isupgrade == 1) {
                updateUrl = it.url
                updateDialog.setUpdateContent(it.notice)
                updateDialog.showCancelBtn(it.isforce)
                updateDialog.show()
            } else {
                if (from != 0){
                    ToastUtil.showToast(getString(R.string.no_version_update_tip), Toast.LENGTH_SHORT)
                }
                finish()
            }
        }

        with(this) {
            val request = UpdateRequestBean(
                AppUtil.getAndroidID(this),
                AppUtil.getVersionCode(this).toString(),
                android.os.Build.VERSION.SDK_INT.toString(),
                "zh_CN"
            )
            // The request is sent only after the observer above is registered.
            getViewModel().checkUpdate(request)
        }
    }

    override fun onResume() {
        super.onResume()
        // Set once the install screen was started, so returning here just closes the activity.
        if (isInstall) {
            finish()
        }
    }

    private lateinit var updateDialog: UpdateDialog

    override fun onProgress(current: Long, total: Long) {
        runOnUiThread {
            // Float division keeps the fraction: 512 of 2048 bytes gives 0.25 * 100 = 25.
            val progress = (current / (total * 1.0f) * 100).toInt()
            updateDialog.setProgress(progress)

        }
    }

    override fun onDownloadStart() {

    }

    override fun onFinish(path: String) {
        runOnUiThread {
            updateDialog.dismiss()
            AndPermission.with(this)
                .install()
                .file(File(path))
                .onGranted {
                    isInstall = true
                }
                .onDenied {
                    ToastUtil.showToast(getString(R.string.cancel_install), Toast.LENGTH_SHORT)
                    // Denying install leaves no further step, so the screen closes.
                    finish()
                }
                .start()
        }
    }

    override fun onError(err: String) {
        runOnUiThread {
            ToastUtil.showToast(err, Toast.LENGTH_SHORT)
        }
    }

}
