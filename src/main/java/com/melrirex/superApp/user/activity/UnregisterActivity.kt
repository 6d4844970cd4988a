/*
 * Lets the signed-in user unregister: tapping the confirm text opens a confirmation dialog, and
 * its confirm button asks the view model to unregister, then closes the dialog. The view model's
 * unregisterResult drives the rest. On true, stored user data and the in-memory user are cleared,
 * a log_out event is posted, the main route is opened and this screen finishes. On false nothing
 * happens and the user stays here.
 */
package com.melrirex.superApp.user.activity

import android.widget.TextView
import com.alibaba.android.arouter.launcher.ARouter
import com.jeremyliao.liveeventbus.LiveEventBus
import com.melrirex.base.base.BaseViewModelActivity
import com.melrirex.superApp.user.R
import com.melrirex.superApp.user.UserInfoManager
import com.melrirex.superApp.user.viewmodel.UnregisterViewModel
import com.melrirex.superApp.user.widget.UnregisterDialog
import com.melrirex.supper.basecommon.util.removeUserInfo

class UnregisterActivity : BaseViewModelActivity<UnregisterViewModel>() {

    /**
     * Built on the first tap and reused on later taps, so the confirm listener is attached only
     * once.
     */
    var unregisterDialog: UnregisterDialog? = null

    override fun setVMClass(): Class<UnregisterViewModel> {
        return UnregisterViewModel::class.java
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_unregister
    }

    override fun initView() {
        super.initView()
        setTitle(getString(R.string.unregister_tip_title))
        viewModel.unregisterResult.observe(this) {
            if (it) {
                removeUserInfo()
                UserInfoManager.setUserInfo(null)

                LiveEventBus.get("log_out", String::class.java).post("1")
                ARouter.getInstance().build("/main/activity_main").navigation()
                finish()
            }
        }
        findViewById<TextView>(R.id.tv_confirm).setOnClickListener {
            if (unregisterDialog == null) {
                unregisterDialog = UnregisterDialog(this);
                unregisterDialog!!.setOnConfirmClickListener {
                    viewModel.unregister()
                    unregisterDialog!!.dismiss()
                }
            }
            unregisterDialog!!.show()
        }
    }
}
