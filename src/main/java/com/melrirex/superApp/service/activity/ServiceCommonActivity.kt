/*
 * Shows the order form for a new install, move or fix request. The action code from the intent
 * goes to ServiceCommonFragment and also picks the header title and icon. The commit button asks
 * the fragment to submit. Any result that comes back with data is read as a picked location, split
 * into a region label and a street address, and handed to the fragment.
 */
package com.melrirex.superapp.service.activity

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.TextView

import com.melrirex.base.base.BaseActivity
import com.melrirex.superapp.service.R
import com.melrirex.superapp.service.fragment.ServiceCommonFragment
import kotlinx.android.synthetic.main.activity_server.*

class ServiceCommonActivity : BaseActivity() {

    // Assigned in initView. It is used by the commit click and by onActivityResult, both of which
    // assume initView has already run.
    private lateinit var serviceFragment: ServiceCommonFragment

    companion object {
        // 0 安装，1 移机，2 修机
        fun start(context: Context, action: Int) {
            val intent = Intent(context, ServiceCommonActivity::class.java)
            // The "action" key is read back in initView, where a missing value defaults to 0.
            intent.putExtra("action", action)
            context.startActivity(intent)
        }
    }

    override fun getLayoutId() = R.layout.activity_server

    override fun initView() {
        super.initView()

        val action = intent.getIntExtra("action", 0)
        serviceFragment = ServiceCommonFragment(action)
        supportFragmentManager.beginTransaction()
            .replace(R.id.fl_content, serviceFragment)
            .commitAllowingStateLoss()
        tv_tip.text = getString(R.string.fill_order_info)

        // Only action 0 keeps the install tip and the layout's icon. An unknown action keeps only
        // the generic tip with the layout's title.
        when (action) {
            0 -> {
                tv_title.text = getString(R.string.install)
            }
            2 -> {
                tv_title.text = getString(R.string.fix)
                tv_install_tip.visibility = View.GONE
                iv_type.setImageResource(R.drawable.icon_fix_server)
            }
            1 -> {
                tv_title.text = getString(R.string.move)
                tv_install_tip.visibility = View.GONE
                iv_type.setImageResource(R.drawable.icon_move_server)
            }
        }

        iv_back.setOnClickListener {
            finish()
        }

        tv_commit.setOnClickListener {
            serviceFragment.commitOrderInfo()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The request and result codes are not checked, so any returned Intent is treated as a
        // location.
        if (data != null) {
            // String?.toString() turns a missing extra into the text "null" rather than failing.
            val province = data.getStringExtra("province").toString()
            val city = data.getStringExtra("city").toString()
            val district = data.getStringExtra("district").toString()
            // Every occurrence of each part is removed, not only a leading one. For example, with
            // province "ProvA", city "CityB" and district "DistC", the address "ProvACityBDistC 12
            // Road" becomes " 12 Road".
            val address = data.getStringExtra("address").toString()
                .replace(province, "", false)
                .replace(city, "", false)
                .replace(district, "", false)

            val tvLocation = findViewById<TextView>(R.id.tv_location)
            // With the same values, the label reads "ProvA/CityB/DistC".
            tvLocation.text = "$province/$city/$district"
            // The label is read back from the view, so the fragment gets exactly the text that is
            // shown.
            serviceFragment.setLocation(
                tvLocation.text.toString(),
                address
            )
        }
    }

}
