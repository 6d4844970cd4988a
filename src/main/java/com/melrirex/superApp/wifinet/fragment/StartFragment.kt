/*
 * Shows the first setup step: next is enabled only while the step checkbox is ticked. A tap on
 * next goes to InputFragment with the same arguments, but only if device location is on; otherwise
 * a dialog offers to open the location settings. The netMethod argument selects the title, and
 * netImg is shown through Glide.
 */
package com.melrirex.superapp.wifinet.fragment

import android.content.Intent
import android.os.Build
import android.provider.Settings
import android.text.TextUtils
import android.widget.CheckBox
import android.widget.ImageView
import androidx.appcompat.app.AlertDialog
import com.bumptech.glide.Glide
import com.melrirex.base.base.BaseFragment
import com.melrirex.superapp.wifinet.R
import com.melrirex.superapp.wifinet.activity.WifiNetActivity

class StartFragment : BaseFragment() {

    override fun getLayoutId(): Int {
        return R.layout.fragment_start
    }

    override fun initView() {
        // Next starts out matching the checkbox, and the listener below keeps the two in step from
        // then on.
        requireView().findViewById<ImageView>(R.id.iv_next).isEnabled =  requireView().findViewById<CheckBox>(R.id.cb_step).isChecked
        requireView().findViewById<CheckBox>(R.id.cb_step).setOnCheckedChangeListener { buttonView, isChecked ->
            requireView().findViewById<ImageView>(R.id.iv_next).isEnabled = isChecked
        }
        requireView().findViewById<ImageView>(R.id.iv_next).setOnClickListener {
            // If location is off, the user stays on this screen and may open the system location
            // settings from the dialog.
            if (!isLocationEnabled()) {
                AlertDialog.Builder(requireContext()).setTitle(getString(R.string.set_wlan_authority_title))
                        .setMessage(getString(R.string.open_location))
                        .setNegativeButton(R.string.cancel) { dialog, which ->
                            dialog.dismiss()
                        }
                        .setPositiveButton(R.string.confirm) { dialog, which ->
                            val intent = Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)
                            // Nothing here rechecks location on return from settings, so the check
                            // runs again on the next tap of next.
                            startActivityForResult(intent, 1)
                            dialog.dismiss()
                        }.show()
            } else {
                (activity as WifiNetActivity).startToFragment(InputFragment(), arguments)
            }
        }
        // If the box was checked, unchecking it fires the listener above and disables next, so the
        // user must tick the step again.
        requireView().findViewById<CheckBox>(R.id.cb_step).isChecked = false
        var netTips = arguments?.getString("netTips", "")
        var netImg = arguments?.getString("netImg", "")
        // A netMethod of "espbluetooth" selects the Blufi title; any other value, or none, selects
        // the Wi-Fi title. This step needs an arguments bundle, because without one netTips is
        // null and !! throws.
        if (arguments?.getString("netMethod", "").equals("espbluetooth")){
            (activity as WifiNetActivity).setTitleAndTip(getString(R.string.esp_blufi_connect), netTips!!)
        }else{
            (activity as WifiNetActivity).setTitleAndTip(getString(R.string.wifi_connect), netTips!!)
        }
        // Glide.with(this) ties the image load to this fragment's lifecycle.
        Glide.with(this)
            .load(netImg)
            .into(requireView().findViewById<ImageView>(R.id.iv_hand))
    }

    /**
     * Reads the location mode setting on KitKat and later, and the list of allowed location
     * providers on older versions.
     */
    fun isLocationEnabled(): Boolean {
        val locationMode: Int
        val locationProviders: String

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            try {
                locationMode = Settings.Secure.getInt(activity!!.contentResolver, Settings.Secure.LOCATION_MODE)
            } catch (e: Settings.SettingNotFoundException) {
                e.printStackTrace()
                // A missing setting counts as location being off.
                return false
            }
            // Any mode other than off, such as battery saving or high accuracy, counts as enabled.
            return locationMode != Settings.Secure.LOCATION_MODE_OFF
        } else {
            locationProviders = Settings.Secure.getString(activity!!.contentResolver, Settings.Secure.LOCATION_PROVIDERS_ALLOWED)
            // A null or empty provider list means no location provider is allowed.
            return !TextUtils.isEmpty(locationProviders)
        }
    }

}
