/*
 * Shows a paged list of health knowledge articles, with pull-to-refresh and load-more. Tapping a
 * row opens the info detail screen with that row's id. Refresh calls getHealthListRefresh with
 * true and load-more calls it with false. The observer reads the view model's isRefresh flag to
 * decide whether to replace the rows or add to them, so that flag must match the request that
 * produced each result. The autoRefresh call in initView loads the first page.
 */
package com.melrirex.scenes.activity

import android.graphics.Color
import androidx.recyclerview.widget.LinearLayoutManager
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.blankj.utilcode.util.LogUtils
import com.melrirex.base.base.BaseViewModelActivity
import com.melrirex.base.toPx
import com.melrirex.base.widget.DividerDecoration
import com.melrirex.scenes.R
import com.melrirex.scenes.adapter.HealthListAdapter
import com.melrirex.scenes.viewmodel.HealthViewModel
import kotlinx.android.synthetic.main.activity_healthy_knowledge_list.*

@Route(path = "/info/activity_healthy_knowledge_list")
class HealthyKnowledgeListActivity : BaseViewModelActivity<HealthViewModel>() {

    var adapter = HealthListAdapter()

    override fun getLayoutId() = R.layout.activity_healthy_knowledge_list

    override fun initView() {
        super.initView()
        stateObserver(true)
        healthRv.layoutManager = LinearLayoutManager(this,LinearLayoutManager.VERTICAL,false)
        healthRv.adapter = adapter
        // Only the id of the tapped row is sent, under key "id", not the whole item.
        adapter.setOnItemClickListener { _, _, position ->
            ARouter.getInstance()
                .build("/info/activity_info_detail")
                .withSerializable("id",adapter.data[position].id)
                .navigation()
        }
        healthRv.addItemDecoration(DividerDecoration(Color.parseColor("#EDEFF4"),1.toPx))
        // Load-more is turned on here; whether more pages remain is set on each result in the
        // observer.
        healthSrf.setEnableLoadMore(true)
        setEmptyView()
        healthSrf.setOnRefreshListener {
            getViewModel().getHealthListRefresh(activity,true)
        }
        healthSrf.setOnLoadMoreListener {
            getViewModel().getHealthListRefresh(activity,false)
        }
        // The first page is requested here, before the observer is registered; LiveData still
        // hands a value set in between to the observer when it attaches.
        healthSrf.autoRefresh()

        initObserve()


    }

    private fun initObserve()
    {
        getViewModel().healthKnowledge.observe(this){
            healthSrf.finishRefresh()
            // The load-more indicator ends with each page, with no more after the last one.
            healthSrf.finishLoadMore(0, true, !it.isHasNextPage)
            // A refresh result replaces the rows, a load-more result adds its page to them.
            if(getViewModel().isRefresh){
                // A missing list becomes an empty one, so a refresh that returns no rows clears
                // the old rows and the empty placeholder can show.
                if(it.list == null){
                    it.list = arrayListOf()
                }
                adapter.setNewInstance(it.list)
            } else it.list?.let { list -> adapter.addData(list) }
            // Checked after each result, so an empty first page shows the placeholder.
            setEmptyView()
        }

    }

    private fun setEmptyView(){
        if(adapter.data.isEmpty()) {
            LogUtils.e("empty data")
            adapter.setEmptyView(R.layout.layout_empty_view)
        }
    }
    override fun setVMClass() = HealthViewModel::class.java

}
