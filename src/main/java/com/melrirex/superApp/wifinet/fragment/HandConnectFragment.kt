/*
 * Shows a hand-connect step whose tip text is the netTips argument followed by the layout's own
 * tip text. Tapping next asks the hosting WifiNetActivity to pop back to StartFragment's entry.
 * Each resume sets the activity's title and tip.
 */
package com.melrirex.superapp.wifinet.fragment

import android.widget.ImageView
import android.widget.TextView
import com.melrirex.base.base.BaseFragment
import com.melrirex.superapp.wifinet.R
import com.melrirex.superapp.wifinet.activity.WifiNetActivity

class HandConnectFragment : BaseFragment() {

    override fun getLayoutId(): Int {
        return R.layout.fragment_hand_connect
    }

    override fun initView() {
        var netTips = arguments?.getString("netTips", "")
        // If the netTips key is absent, getString's default gives an empty prefix, so the layout
        // text is left as it was.
        requireView().findViewById<TextView>(R.id.tv_net_tip).text = netTips +
                requireView().findViewById<TextView>(R.id.tv_net_tip).text
        requireView().findViewById<ImageView>(R.id.iv_next).setOnClickListener {
            (activity as WifiNetActivity).popBackStack(StartFragment::class.java.name)
        }
    }

    /**
     * The title and tip are set on every resume, so they are applied again whenever this fragment
     * becomes active.
     */
    override fun onResume() {
        super.onResume()
        (activity as WifiNetActivity).setTitleAndTip(getString(R.string.hand_connect_text),
                getString(R.string.do_after_control))
    }


}
