/*
 * Shows device categories as a list beside a page container with one page per category, so tapping
 * a category switches to its page. When the view model publishes categories, the observer fills
 * the list adapter and builds a matching fragment for each category in the same order, which keeps
 * list positions and page indexes equal. The search box opens the device search screen.
 */
package com.melrirex.superApp.main.activity

import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.jaeger.library.StatusBarUtil
import com.jeremyliao.liveeventbus.LiveEventBus
import com.melrirex.base.adapter.FragmentAdapter
import com.melrirex.base.base.BaseViewModelActivity
import com.melrirex.superApp.main.R
import com.melrirex.superApp.main.RvItemDecoration
import com.melrirex.superApp.main.adapter.CategoryAdapter
import com.melrirex.superApp.main.fragment.TypeListDetailFragment
import com.melrirex.superApp.main.viewmodel.CategoryViewModel
import com.melrirex.superApp.main.widget.NoScrollViewPager

class DeviceTypeActivity : BaseViewModelActivity<CategoryViewModel>() {
    private lateinit var adapter: CategoryAdapter
    override fun getLayoutId(): Int {
        return R.layout.activity_device_type
    }

    /**
     * Passes null instead of the saved state to the superclass, so each creation starts without
     * the previous instance's saved state.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(null)
    }

    override fun initView() {
        super.initView()
        StatusBarUtil.setLightMode(this)
        findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            finish()
        }
        stateObserver(true)
        findViewById<RecyclerView>(R.id.rlv_type).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.rlv_type).addItemDecoration(RvItemDecoration(48F))
        adapter = CategoryAdapter()
        findViewById<RecyclerView>(R.id.rlv_type).adapter = adapter
        adapter.addChildClickViewIds(R.id.tv_device_category)

        // The list position is used directly as the page index, which holds only because the
        // fragments below are built in the same order as the adapter's list; jumping without
        // animation and then marking the tapped row keeps both views in step.
        adapter.setOnItemChildClickListener { _, _, position ->
            findViewById<NoScrollViewPager>(R.id.vp_device).setCurrentItem(position, false)
            adapter.setCurrentItem(position)
        }
        // Each new category list replaces the page adapter with freshly built fragments rather
        // than updating the old ones.
        viewModel.categoryList.observe(this) {
            val list = arrayListOf<TypeListDetailFragment>()
            it.forEach { bean -> list.add(TypeListDetailFragment(bean.id, bean.name)) }
            adapter.setList(it)
            findViewById<NoScrollViewPager>(R.id.vp_device).adapter =
                FragmentAdapter(supportFragmentManager, list)
        }
        // Called after the observer is registered, so the loaded list reaches it.
        viewModel.getCategory()
        findViewById<TextView>(R.id.tv_search).setOnClickListener {
            startActivity(Intent(this@DeviceTypeActivity, SearchDeviceActivity::class.java))
        }
        // Close this screen once the user's devices are reloaded or the session expires
        LiveEventBus.get("get_user_device", String::class.java).observe(this) { finish() }
        LiveEventBus.get("token_expired", String::class.java).observe(this) { finish() }
    }

    override fun setVMClass(): Class<CategoryViewModel> {
        return CategoryViewModel::class.java
    }
}
