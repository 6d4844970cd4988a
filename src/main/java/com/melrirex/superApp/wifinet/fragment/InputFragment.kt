/*
 * First step of network setup: it picks a home router from the Wi-Fi scan and takes its password.
 * Both are handed to NetConnectFragment through WifiNetActivity. The choice lives in scanResult,
 * which the list dialog can change, and the next button checks it before building the bundle.
 */
package com.melrirex.superapp.wifinet.fragment

import android.net.wifi.ScanResult
import android.os.Bundle
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.blankj.utilcode.util.ToastUtils
import com.brinevan.softaplib.wifi.WiFiManager
import com.melrirex.base.base.BaseFragment
import com.melrirex.superapp.wifinet.R
import com.melrirex.superapp.wifinet.activity.WifiNetActivity

/**
 * 选择家里的路由器（默认当前连着的），输入密码，然后开始配网
 */
class InputFragment : BaseFragment() {
    private var scanResult: ScanResult? = null

    override fun getLayoutId() = R.layout.fragment_input

    override fun initView() {
        val wifiManager = WiFiManager.getInstance(activity)
        // 设备热点不是路由器，不列出
        val routers = wifiManager.scanResults.orEmpty()
            .filter { it.SSID.isNotEmpty() && it.SSID != WifiNetActivity.WIFI_RULES }
        // The connected SSID is reported wrapped in double quotes; stripping them lets it equal a
        // ScanResult SSID.
        val current = wifiManager.connectionInfo.ssid.replace("\"", "")
        // Only fills an empty choice, so a router picked earlier in this fragment instance
        // survives a later initView. Otherwise the connected router wins, then the first in the
        // list; with no routers the choice stays null and next only shows the choose_wifi toast.
        if (scanResult == null) scanResult = routers.firstOrNull { it.SSID == current } ?: routers.firstOrNull()
        val tvWifi = requireView().findViewById<TextView>(R.id.tv_wifi_name)
        tvWifi.text = scanResult?.SSID
        tvWifi.setOnClickListener {
            AlertDialog.Builder(requireContext())
                .setItems(routers.map { it.SSID }.toTypedArray()) { dialog, which ->
                    scanResult = routers[which]
                    tvWifi.text = scanResult?.SSID
                    dialog.dismiss()
                }.show()
        }
        requireView().findViewById<ImageView>(R.id.iv_next).setOnClickListener {
            if (scanResult == null) {
                ToastUtils.showShort(R.string.choose_wifi)
                return@setOnClickListener
            }
            val bundle = Bundle()
            // The chosen ScanResult and the password go under the keys scanResult and psw; the
            // password may be empty.
            bundle.putParcelable("scanResult", scanResult)
            bundle.putString("psw", requireView().findViewById<EditText>(R.id.et_psw).text.toString())
            (activity as WifiNetActivity).getMIUIPermission()
            (activity as WifiNetActivity).startToFragment(NetConnectFragment(), bundle)
        }
    }

    override fun onResume() {
        super.onResume()
        (activity as WifiNetActivity).setTitleAndTip(getString(R.string.wifi_connect), getString(R.string.input_wifi_tip))
    }
}
