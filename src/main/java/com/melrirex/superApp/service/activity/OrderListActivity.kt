/*
 * Shows service orders in three tabs (serving, waiting for evaluation, complete), each an
 * OrderListFragment page in a ViewPager joined to a TabLayout. Fragment positions, constructor
 * arguments and tab labels share the order 0, 1, 2. The activity keeps the page 1 and page 2
 * fragments in fields, so results with request code RAT can be forwarded to them by hand.
 */
package com.melrirex.superapp.service.activity

import android.app.Activity
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView

import androidx.fragment.app.Fragment

import com.jaeger.library.StatusBarUtil
import com.melrirex.base.adapter.FragmentAdapter
import com.melrirex.base.base.BaseActivity
import com.melrirex.superapp.service.R
import com.melrirex.superapp.service.constant.Constants
import com.melrirex.superapp.service.fragment.OrderListFragment
import kotlinx.android.synthetic.main.activity_server_list.*

class OrderListActivity : BaseActivity() {

    // List order equals pager position, and FragmentAdapter reads the pages from this list.
    private var fragments: ArrayList<Fragment> = ArrayList()

    override fun getLayoutId() = R.layout.activity_server_list
    // Assigned in initView and read in onActivityResult.
    private lateinit var waitRateFragment: OrderListFragment
    private lateinit var completeFragment: OrderListFragment
    override fun initView() {
        super.initView()
        StatusBarUtil.setLightMode(this)
        // Position and constructor argument follow the same 0, 1, 2 order as the tab labels set
        // below. After a recreation the pager shows the pages the framework restored, so those
        // are kept.
        fragments.add(restored(0) ?: OrderListFragment(0))
        waitRateFragment = restored(1) ?: OrderListFragment(1)
        fragments.add(waitRateFragment)
        completeFragment = restored(2) ?: OrderListFragment(2)
        fragments.add(completeFragment)

        // The tabs are rebuilt from the adapter once it is set. The custom tab views below must
        // therefore be applied after the adapter.
        tb_order.setupWithViewPager(vp_orderList)
        vp_orderList.adapter = FragmentAdapter(supportFragmentManager, fragments)

        // getTabAt returns null if a tab is missing, and the safe call then skips it.
        tb_order.getTabAt(0)?.customView = getTabView(getString(R.string.serving))
        tb_order.getTabAt(1)?.customView = getTabView(getString(R.string.wait_evaluation))
        tb_order.getTabAt(2)?.customView = getTabView(getString(R.string.complete))

        iv_back.setOnClickListener {
            finish()
        }
    }

    // The pager adds each page under this tag.
    private fun restored(position: Int) =
        supportFragmentManager.findFragmentByTag("android:switcher:${R.id.vp_orderList}:$position") as OrderListFragment?

    private fun getTabView(tabText: String): View {
        // Inflating with a null root drops the layout params declared on the tab layout's root
        // view.
        val view = LayoutInflater.from(this).inflate(R.layout.layout_custom_tab, null)
        val tvTabText = view.findViewById<TextView>(R.id.tv_tab_text)
        tvTabText.text = tabText
        return view
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // RESULT_OK, sent after a rating, calls setIsInit(false) on the complete page and forwards
        // the result to the waiting page. DELETE_ORDER goes only to the complete page. Any other
        // result code is ignored.
        if (requestCode == Constants.RAT) {
            when (resultCode) {
                Activity.RESULT_OK -> {
                    completeFragment.setIsInit(false)
                    waitRateFragment.onActivityResult(requestCode, resultCode, data)
                }
                Constants.DELETE_ORDER -> {
                    completeFragment.onActivityResult(requestCode, resultCode, data)
                }
            }
        }
    }

}
