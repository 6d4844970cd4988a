/*
 * Hosts the app's main tab pager, picking its fragments by the current date and linking tab
 * selection to page-event logging and a "log_out" event back to the first tab. It sets up the BLE
 * manager, registers a connectivity and Bluetooth broadcast receiver in onStart, and releases that
 * receiver and every BLE device in onDestroy. checkUpdate observes the view model's update bean
 * and shows an UpdateDialog. The dialog either opens a particular app store or starts a download,
 * and the DownloadListener callbacks then drive the dialog's progress and the install request.
 * updateDialog and updateUrl are shared between that observer and the callbacks, so a download
 * only starts after checkUpdate has built the dialog.
 */
package com.melrirex.superApp.main.activity

import android.bluetooth.BluetoothA2dp
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ResolveInfo
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Build
import android.util.Log
import android.view.KeyEvent
import android.view.View
import android.widget.Toast
import androidx.fragment.app.Fragment
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.blankj.utilcode.util.ToastUtils
import com.clj.fastble.BleManager
import com.google.android.material.tabs.TabLayout
import com.jaeger.library.StatusBarUtil
import com.jeremyliao.liveeventbus.LiveEventBus
import com.melrirex.base.adapter.FragmentAdapter
import com.melrirex.base.base.BaseViewModelActivity
import com.melrirex.base.utils.AppUtil
import com.melrirex.base.utils.DownloadListener
import com.melrirex.base.utils.DownloadUtil
import com.melrirex.base.utils.ToastUtil
import com.melrirex.superApp.main.R
import com.melrirex.superApp.main.fragment.HomeFragment
import com.melrirex.supper.basecommon.bean.UpdateRequestBean
import com.melrirex.supper.basecommon.receiver.MyBleDisConnectBroadcastReceiver
import com.melrirex.supper.basecommon.util.agreePrivacyPolicy
import com.melrirex.supper.basecommon.viewmodel.CommonViewModel
import com.melrirex.supper.basecommon.widget.UpdateDialog
import com.yanzhenjie.permission.AndPermission
import kotlinx.android.synthetic.main.activity_main.*
import java.io.File
import java.util.Calendar
import java.util.Locale

@Route(path = "/main/activity_main")
class MainActivity : BaseViewModelActivity<CommonViewModel>(), DownloadListener {
    /**
     * Time in milliseconds of the last back-key release, read by onKeyUp to spot a second press.
     * Because it starts at zero, the first press always shows the hint instead of exiting.
     */
    var backTime: Long = 0L
    private lateinit var updateDialog: UpdateDialog
    /**
     * Download address from the latest update bean. It stays empty until the observer runs, and
     * while empty the download branch of the update button does nothing.
     */
    private var updateUrl: String = ""
    private var isInstall : Boolean = false

    override fun setVMClass(): Class<CommonViewModel> =
        CommonViewModel::class.java


    /**
     * Order here must match the tab indices used for icons and titles below, since the pager
     * adapter serves fragments by position.
     */
    private var fragments: ArrayList<Fragment> = ArrayList()

    override fun getLayoutId(): Int {
        // The flag is written to the window each time the base class asks for the layout id, as a
        // side effect of supplying it.
        window.setFlags(
            FLAG_HOME_KEY_DISPATCHED,
            FLAG_HOME_KEY_DISPATCHED)
        return R.layout.activity_main
    }

    override fun initView() {
        super.initView()

        // initUM runs only once agreePrivacyPolicy is true.
        if (agreePrivacyPolicy){
            initUM()
        }
        StatusBarUtil.setLightMode(this)
        val calendar =  Calendar.getInstance()
        val year =  calendar.get(Calendar.YEAR)
        // Calendar.MONTH is zero-based, so adding one gives 1 to 12; for example, 8 becomes 9.
        val month =  calendar.get(Calendar.MONTH)+1
        val date =  calendar.get(Calendar.DATE)
        // Up to and including 2022-09-29 the shop tab is not shown
        if ((year < 2022) || (year == 2022 && month < 9)||(year == 2022 && month == 9 && date <= 29)) {
            fragments.add(HomeFragment())
            val info =
                ARouter.getInstance().build("/info/fragment_info").navigation() as Fragment
            fragments.add(info)
            val scenes = ARouter.getInstance().build("/scenes/fragment/main").navigation() as Fragment
            fragments.add(scenes)
            val user =
                ARouter.getInstance().build("/user/fragment_user").navigation() as Fragment
            fragments.add(user)

            // TabLayout builds its tabs from the pager's adapter, so getTabAt can return null
            // until the adapter line below runs; that is why icons are set afterwards and with
            // safe calls.
            tab_layout?.setupWithViewPager(vp_main)
            vp_main.adapter = FragmentAdapter(supportFragmentManager, fragments)

            tab_layout.getTabAt(0)?.setIcon(R.drawable.selector_tab_home)
                ?.setText(getString(R.string.main_tab_aojia))

            tab_layout.getTabAt(1)?.setIcon(R.drawable.selector_tab_imf)
                ?.setText(getString(R.string.main_tab_zixun))

            tab_layout.getTabAt(2)?.setIcon(R.drawable.selector_tab_scenes)
                ?.setText(getString(R.string.main_tab_scenes))

            tab_layout.getTabAt(3)?.setIcon(R.drawable.selector_tab_user)
                ?.setText(getString(R.string.main_tab_user))

        }else {
            // Same pages as above, with the shop fragment inserted at index 2, which moves scenes
            // to index 3 and user to index 4.
            fragments.add(HomeFragment())
            val info =
                ARouter.getInstance().build("/info/fragment_info").navigation() as Fragment
            fragments.add(info)
            val shop = ARouter.getInstance().build("/shop/fragment/main").navigation() as Fragment
            fragments.add(shop)
            val scenes =
                ARouter.getInstance().build("/scenes/fragment/main").navigation() as Fragment
            fragments.add(scenes)
            val user =
                ARouter.getInstance().build("/user/fragment_user").navigation() as Fragment
            fragments.add(user)
            tab_layout?.setupWithViewPager(vp_main)
            vp_main.adapter = FragmentAdapter(supportFragmentManager, fragments)

            tab_layout.getTabAt(0)?.setIcon(R.drawable.selector_tab_home)
                ?.setText(getString(R.string.main_tab_aojia))

            tab_layout.getTabAt(1)?.setIcon(R.drawable.selector_tab_imf)
                ?.setText(getString(R.string.main_tab_zixun))

            tab_layout.getTabAt(2)?.setIcon(R.drawable.selector_tab_shop)
                ?.setText(getString(R.string.main_tab_shop))

            tab_layout.getTabAt(3)?.setIcon(R.drawable.selector_tab_scenes)
                ?.setText(getString(R.string.main_tab_scenes))

            tab_layout.getTabAt(4)?.setIcon(R.drawable.selector_tab_user)
                ?.setText(getString(R.string.main_tab_user))
        }

        // Only selection is recorded; the page name is chosen by tab position alone, and leaving
        // or reselecting a tab does nothing.
        tab_layout.setOnTabSelectedListener(object:TabLayout.OnTabSelectedListener{
            override fun onTabSelected(tab: TabLayout.Tab?) {
                when(tab?.position){
                    0 ->{
                        savePageVent("HomeFragment")
                    }
                    1 ->{
                        savePageVent("InfoFragment")
                    }
                    2 ->{
                        savePageVent("ShopFragment")
                    }
                    3 ->{
                        savePageVent("SecenesMainFragment")
                    }
                    4 ->{
                        savePageVent("UserFragment")
                    }
                }
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {

            }

            override fun onTabReselected(tab: TabLayout.Tab?) {

            }

        })

        // Bound to this activity's lifecycle; any "log_out" event returns the pager to the first
        // tab.
        LiveEventBus.get("log_out", String::class.java).observe(this){
            vp_main.currentItem = 0
        }

        // The manager is initialised with the application before being configured: one reconnect
        // attempt at 5000 ms, writes split into 20-byte packets, a 10000 ms connect timeout and a
        // 5000 ms operation timeout.
        BleManager.getInstance().init(application)
        BleManager.getInstance()
            .enableLog(true)
            .setReConnectCount(1, 5000)
            .setSplitWriteNum(20)
            .setConnectOverTime(10000)
            .setOperateTimeout(5000)
    }

    override fun onStart() {
        super.onStart()
        // The null check inside receiveBleStatus makes repeated onStart calls register the
        // receiver only once.
        receiveBleStatus()
    }


    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the registration made in onStart; the receiver stays registered through
        // onStop until this point.
        unregisterReceiver(bleDisConnectBroadcastReceiver)
        BleManager.getInstance().disconnectAllDevice()

        Log.e("杀死","MainActivity-onDestroy: ")
    }

    /**
     * GONE also frees the bar's layout space, which INVISIBLE would keep.
     */
    fun setTabVisible(show: Boolean) {
        if (show) {
            tab_layout.visibility = View.VISIBLE
        } else {
            tab_layout.visibility = View.GONE
        }
    }

    override fun onKeyUp(keyCode: Int, event: KeyEvent?): Boolean {
        when (keyCode) {
            KeyEvent.KEYCODE_BACK -> {
                // Example: releases at 10000 ms and then 11500 ms give elapsed 1500, which is
                // under 2000, so the activity finishes. backTime is refreshed on every press, so
                // each hint restarts the two-second window.
                val elapsed = System.currentTimeMillis() - backTime
                backTime = System.currentTimeMillis()
                if (elapsed < 2 * 1000) {
                    finish()
                } else {
                    ToastUtils.showShort(getString(R.string.ret_back_app))
                }
                // Consuming the back key here stops the default back handling, so only the double
                // press exits.
                return true
            }
        }
        return super.onKeyUp(keyCode, event)
    }

    //华为手机
    fun isHuawei(): Boolean {
        var isHuawei = false
        // The lower-cased brand is compared with two values, and a match on either counts.
        if (android.os.Build.BRAND != null
            && (android.os.Build.BRAND.toLowerCase(Locale.getDefault()) == "huawei"
            || android.os.Build.BRAND.toLowerCase(Locale.getDefault()) == "honor")
        ) {
            isHuawei = true
        }
        return isHuawei
    }

    //跳转应用市场
    fun go2AppMarket(): Boolean {
        val url = "market://details?id=" + "com.melrirex.superapp"
        val uri = Uri.parse(url)
        val intent = Intent(Intent.ACTION_VIEW, uri)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        // Lists every activity that can handle the market URI. Only the one package matched below
        // is launched, and if it is absent the method returns false so the caller falls back to
        // downloading.
        val list: List<ResolveInfo> = this.packageManager.queryIntentActivities(intent, 0)
        for (i in list.indices) {
            val info = list[i]
            val marketPackageName = info.activityInfo.packageName
            if (marketPackageName.toLowerCase(Locale.getDefault()) == "com.huawei.appmarket") {
                val marketIntent = Intent(Intent.ACTION_VIEW, uri)
                // An explicit component makes the intent go straight to that store and skips the
                // chooser.
                marketIntent.component = ComponentName(marketPackageName, info.activityInfo.name)
                startActivity(marketIntent)
                return true
            }
        }
        return false
    }

    /**
     * 检查升级
     */
    fun checkUpdate() {
        stateObserver(true, false, {
           this.finish()
        }, false)
        viewModel.updateBean.observe(this) {
            // Only isupgrade equal to 1 opens the dialog; any other value leaves the screen
            // unchanged.
            if (it.isupgrade == 1) {
                // The click listeners read updateUrl when clicked, and it is assigned a few lines
                // below, before show(), so a click sees the current address.
                updateDialog = UpdateDialog(this).apply {
                    setOnUpdateClickListener {
                        if (isHuawei()) {
                            //手机为华为手机
                            if (go2AppMarket()) {
                                //打开华为应用市场成功
                                updateDialog.dismiss()
                            } else {//否则显示下载弹窗
                                if (updateUrl.isNotEmpty()) {
                                    DownloadUtil.downloadFile(updateUrl, this@MainActivity)
                                    updateDialog.showDownloadView()
                                }
                            }
                        } else {//否则显示下载弹窗
                            if (updateUrl.isNotEmpty()) {
                                DownloadUtil.downloadFile(updateUrl, this@MainActivity)
                                updateDialog.showDownloadView()
                            }
                        }
                    }

                    setOnCancelClickListener {
                        updateDialog.dismiss()
                    }
                }
                updateUrl = it.url
                updateDialog.setUpdateContent(it.notice)
                updateDialog.showCancelBtn(it.isforce)
                updateDialog.show()
            }
        }
        // The request carries the Android ID, the version code and SDK level as strings, and a
        // fixed "zh_CN" locale.
        val bean = UpdateRequestBean(
            AppUtil.getAndroidID(this@MainActivity),
            AppUtil.getVersionCode(this@MainActivity).toString(),
            Build.VERSION.SDK_INT.toString(),
            "zh_CN"
        )
        // The request is sent only when the network is available; when offline, only a toast
        // appears and no dialog is shown.
        if (isNetworkAvailable(this@MainActivity)) {
            viewModel.checkUpdate(bean)
        } else {
            ToastUtil.showToast(getString(R.string.network_connection_failed), Toast.LENGTH_SHORT)
        }
    }

    override fun onDownloadStart() {}

    /**
     * The dialog is a view, so progress is posted to the UI thread. For example, current 512 and
     * total 2048 gives 0.25 × 100 = 25; the float multiply keeps the division from truncating to
     * 0.
     */
    override fun onProgress(current: Long, total: Long) {
        runOnUiThread {
            val progress = (current / (total * 1.0f) * 100)
            updateDialog.setProgress(progress.toInt())
        }
    }

    /**
     * The dialog is dismissed before the install request, so the permission or installer screen is
     * the next thing shown. A grant sets isInstall, and a denial shows the cancel toast.
     */
    override fun onFinish(path: String) {
        runOnUiThread {
            updateDialog.dismiss()
            val file = File(path)
            AndPermission.with(this).install().file(file).onGranted {
                isInstall = true
            }.onDenied {
                ToastUtil.showToast(
                    getString(
                        com.melrirex.supper.basecommon.R.string.cancel_install
                    ), Toast.LENGTH_SHORT
                )
            }.start()
        }
    }

    /**
     * The error text from the download is shown unchanged on the UI thread.
     */
    override fun onError(err: String) {
        runOnUiThread { ToastUtil.showToast(err, Toast.LENGTH_SHORT) }
    }

    /**
     * Stays null until the first onStart, so the null check in receiveBleStatus also works as an
     * "already registered" flag.
     */
    private var bleDisConnectBroadcastReceiver: MyBleDisConnectBroadcastReceiver? = null


    private fun receiveBleStatus(){
        if (bleDisConnectBroadcastReceiver == null){
            bleDisConnectBroadcastReceiver =  MyBleDisConnectBroadcastReceiver()
            val filter = IntentFilter()
            filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION)
            filter.addAction(BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED)
            filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED)
            filter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED)
            filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED)
            // These two action strings are added as literals alongside the framework constants
            // above.
            filter.addAction("android.bluetooth.BluetoothAdapter.STATE_OFF")
            filter.addAction("android.bluetooth.BluetoothAdapter.STATE_ON")
            registerReceiver(bleDisConnectBroadcastReceiver, filter)
        }
    }

    companion object {
        //监听Home键，部分手机的Home键事件是硬件级分发的
        private const val FLAG_HOME_KEY_DISPATCHED = 0x80000000.toInt()
    }
}
