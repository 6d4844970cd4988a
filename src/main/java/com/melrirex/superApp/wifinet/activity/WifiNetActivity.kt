/*
 * Hosts a sequence of fragments in fl_content, starting with StartFragment, which receives the
 * incoming intent extras as a Bundle. Fragments are swapped in through startToFragment and removed
 * through popBackStack. backTo closes the activity once only the first fragment is left.
 * WIFI_RULES and FAIL_TIMES live in the companion object, so their values are shared by all
 * instances and outlive each one.
 */
package com.melrirex.superapp.wifinet.activity

import android.content.Context
import android.content.Intent
import android.net.wifi.WifiManager
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.alibaba.android.arouter.facade.annotation.Route
import com.jeremyliao.liveeventbus.LiveEventBus
import com.melrirex.base.base.BaseActivity
import com.melrirex.base.base.BaseFragment
import com.melrirex.base.utils.MiuiUtils
import com.melrirex.base.utils.OSUtils
import com.melrirex.superapp.wifinet.R
import com.melrirex.superapp.wifinet.fragment.StartFragment

@Route(path = "/wifi_net/activity_wifi_net")
class WifiNetActivity : BaseActivity() {
    private val manager = supportFragmentManager
    private var h5Path: String = ""
    private var typeName: String = ""

    companion object {
        var FAIL_TIMES = 0
        var WIFI_RULES = "OGAWATECH-WIFI"
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_wifi_net_connect
    }

    override fun initView() {
        super.initView()
        findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            backTo()
        }
        var wifiRule: String? = intent.getStringExtra("wifiRules")
        var bundle = Bundle()
        bundle.putString("imageSrc", intent.getStringExtra("imageSrc"))
        bundle.putString("netTips", intent.getStringExtra("netTips"))
        bundle.putString("netImg", intent.getStringExtra("netImg"))
        bundle.putString("typeCode", intent.getStringExtra("typeCode"))
        bundle.putString("netMethod", intent.getStringExtra("netMethod"))
        h5Path = "${intent.getStringExtra("h5Path")}"
        typeName = "${intent.getStringExtra("typeName")}"
        // A null or empty extra keeps the current WIFI_RULES, which may be a value set by an
        // earlier launch.
        if (wifiRule != null && wifiRule.isNotEmpty()) {
            WIFI_RULES = wifiRule
        }
        LiveEventBus.get("get_user_device", String::class.java).observe(this) {
            finish()
        }
        // StartFragment also goes on the back stack, so the entry count is 1 while it is shown.
        startToFragment(StartFragment(), bundle)
    }

    fun setTitleAndTip(title: String, tip: String) {
        findViewById<TextView>(R.id.tv_title).text = title
        findViewById<TextView>(R.id.tv_tip).text = tip
    }

    fun startToFragment(fragment: BaseFragment, bundle: Bundle? = null) {
        val fragmentTransaction = manager.beginTransaction()
        fragmentTransaction.replace(R.id.fl_content, fragment)
        // Each entry is named by the fragment's class name, which is the name that
        // popBackStack(name, flag) expects.
        fragmentTransaction.addToBackStack(fragment.javaClass.name)
        // Arguments are set before the commit runs, so the fragment sees this bundle when it is
        // attached.
        if (bundle != null) {
            fragment.arguments = bundle
        }
        // This does not throw after the state is saved, but the change can be lost if the activity
        // is later restored.
        fragmentTransaction.commitAllowingStateLoss()
    }

    fun popBackStack(name: String? = null, flag: Int = 0) {
        // With flag 0, entries are popped down to the named one and it is kept;
        // POP_BACK_STACK_INCLUSIVE removes it as well.
        if (name != null) {
            manager.popBackStack(name, flag)
        } else {
            manager.popBackStack()
        }
    }

    private fun backTo() {
        // Example: with StartFragment plus one more fragment, the count is 2 and the top one is
        // popped; at a count of 1 the activity finishes instead of leaving fl_content empty.
        if (manager.backStackEntryCount > 1) {
            popBackStack()
        } else {
            finish()
        }
    }

    override fun onBackPressed() {
        backTo()
    }

    /**
     * 判断是否为小米设备且无法控制WLAN，如果是，引导用户前往权限设置。
     */
    fun getMIUIPermission() {
        val startTime = System.currentTimeMillis()
        val wifiManager = applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
        // disconnect() also asks the system to leave the current network, and its duration is
        // measured. When OSUtils.isMiui() is true, a call taking over 200 ms or a false result
        // shows the dialog; for example, 250 ms with a true result still triggers it.
        val result = wifiManager.disconnect()
        val taken = System.currentTimeMillis() - startTime
        if (OSUtils.isMiui() && (taken > 200 || !result)) {
            AlertDialog.Builder(this)
                .setTitle(getString(R.string.set_wlan_authority_title))
                .setMessage(getString(R.string.set_wlan_authority_message))
                .setNegativeButton(R.string.cancel)
                { dialog, _ ->
                    dialog.dismiss()
                    // Cancel closes the activity, while confirm opens the permission editor and
                    // leaves this activity running.
                    finish()
                }
                .setPositiveButton(R.string.confirm)
                { dialog, _ ->
                    MiuiUtils.jumpToPermissionsEditorActivity(this)
                    dialog.dismiss()
                }
                .show()
        }
    }

    fun jumpToEditNameActivity() {
        var intent = Intent(this, EditNameActivity::class.java)
        intent.putExtra("h5Path", h5Path)
        intent.putExtra("typeName", typeName)
        startActivity(intent)
    }

    /**
     * Read from the intent on each access; a missing extra gives the text "null".
     */
    val netTip: String
        get() = "${intent.getStringExtra("netTips")}"
}
