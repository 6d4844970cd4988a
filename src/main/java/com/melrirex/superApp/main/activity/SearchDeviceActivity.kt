/*
 * Searches devices by text and lists the matches, sending a tapped match to
 * RouterUtil.routerMethod. Both submitting and each edit of the query run search with the current
 * text, which is also kept in searchTitle so the retry button can repeat it. Search clears the
 * results on empty input, shows a no-network block instead of querying when there is no network,
 * and otherwise asks the view model, whose device list observer fills the adapter and shows an
 * empty view when nothing matches.
 */
package com.melrirex.superApp.main.activity

import android.graphics.Color
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.SearchView
import androidx.constraintlayout.widget.Group
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.brinevan.softaplib.wifi.WiFiManager
import com.jaeger.library.StatusBarUtil
import com.melrirex.base.base.BaseViewModelActivity
import com.melrirex.superApp.main.R
import com.melrirex.superApp.main.adapter.SearchDeviceAdapter
import com.melrirex.superApp.main.core.RouterUtil
import com.melrirex.superApp.main.viewmodel.DeviceSearchViewModel

class SearchDeviceActivity : BaseViewModelActivity<DeviceSearchViewModel>() {
    private lateinit var deviceAdapter: SearchDeviceAdapter
    /**
     * Last text typed or submitted, including null or empty, reused by the retry button.
     */
    private var searchTitle: String? = ""
    override fun getLayoutId(): Int {
        return R.layout.activity_search_device
    }

    override fun initView() {
        super.initView()
        StatusBarUtil.setLightMode(this)
        // Keeps the search field expanded, and the next two steps clear the plate background and
        // set the input text to 14sp.
        findViewById<SearchView>(R.id.sv_device).setIconifiedByDefault(false)
        findViewById<SearchView>(R.id.sv_device).findViewById<View>(androidx.appcompat.R.id.search_plate)
            ?.setBackgroundColor(Color.TRANSPARENT)
        findViewById<SearchView>(R.id.sv_device).findViewById<TextView>(androidx.appcompat.R.id.search_src_text)
            ?.textSize = 14F
        findViewById<SearchView>(R.id.sv_device).setOnQueryTextListener(
            object : SearchView.OnQueryTextListener {
                override fun onQueryTextSubmit(query: String?): Boolean {
                    searchTitle=query
                    search(query)
                    findViewById<SearchView>(R.id.sv_device).clearFocus()
                    return true
                }

                // Runs on every edit, so typing "lamp" sends four queries and clearing the box
                // empties the results.
                override fun onQueryTextChange(newText: String?): Boolean {
                    searchTitle=newText
                    search(newText)
                    return true
                }
            })
        findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            finish()
        }

        deviceAdapter = SearchDeviceAdapter()
        // Looks up the tapped bean in the adapter's current data, so the route follows whatever
        // the latest query returned.
        deviceAdapter.setOnItemClickListener { _, _, position ->
            val item = deviceAdapter.data[position]
            RouterUtil.routerMethod(this, item)
        }
        findViewById<RecyclerView>(R.id.rlv_search_device).layoutManager =
            LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.rlv_search_device).adapter = deviceAdapter
        stateObserver(true)
        viewModel.deviceList.observe(this) { beans ->
            deviceAdapter.setList(beans)
            if (beans.isEmpty()) {
                // Shows the empty layout again if a cleared query hid it, then sets the
                // device-specific empty view.
                deviceAdapter.emptyLayout?.visibility = View.VISIBLE
                deviceAdapter.setEmptyView(R.layout.layout_empty_view_device)
            }
        }
        findViewById<TextView>(R.id.tv_retry).setOnClickListener {
            search(searchTitle)
        }
    }

    /**
     * Null and "" both take the clearing branch; with no network the list is hidden and no query
     * is sent until retry or new text.
     */
    private fun search(content:String?){
        if (content != null && content.isNotEmpty()) {
            if (!WiFiManager.getInstance(activity).hasNetwork()) {
                findViewById<Group>(R.id.group_no_net).visibility = View.VISIBLE
                findViewById<RecyclerView>(R.id.rlv_search_device).visibility = View.GONE
            } else {
                findViewById<Group>(R.id.group_no_net).visibility = View.GONE
                findViewById<RecyclerView>(R.id.rlv_search_device).visibility = View.VISIBLE
                viewModel.queryDevice(content)
            }
        } else {
            // Empty query: clear results and hide the empty view
            deviceAdapter.data.clear()
            deviceAdapter.emptyLayout?.visibility = View.GONE
            deviceAdapter.notifyDataSetChanged()
        }
    }

    override fun setVMClass(): Class<DeviceSearchViewModel> {
        return DeviceSearchViewModel::class.java
    }

}
