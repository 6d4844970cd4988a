/*
 * Shows a reason screen that sets the hosting WifiNetActivity's title and tip on resume. Tapping
 * next pops back to StartFragment's entry.
 */
package com.melrirex.superapp.wifinet.fragment

import android.widget.ImageView
import com.melrirex.base.base.BaseFragment
import com.melrirex.superapp.wifinet.R
import com.melrirex.superapp.wifinet.activity.WifiNetActivity

class ReasonFragment : BaseFragment() {

    override fun getLayoutId() = R.layout.fragment_reason

    override fun initView() {
        requireView().findViewById<ImageView>(R.id.iv_next).setOnClickListener {
            (activity as WifiNetActivity).popBackStack(StartFragment::class.java.name)
        }
    }

    /**
     * Because this runs on every resume, the shared title is reapplied each time this screen
     * returns to the front.
     */
    override fun onResume() {
        super.onResume()
        (activity as WifiNetActivity).setTitleAndTip(getString(R.string.watch_reason_t),
                getString(R.string.do_after_watch))
    }


}
