/*
 * Shows the devices of one category, identified by cid, in a three-column grid, with the category
 * text as the title. On resume the fragment asks DeviceDetailListViewModel for the list until a
 * first result has arrived. Each result then replaces the contents of the list the adapter draws
 * from. Tapping an item passes that item to RouterUtil for navigation.
 */
package com.melrirex.superApp.main.fragment

import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.melrirex.base.base.BaseViewModelFragment
import com.melrirex.superApp.main.R
import com.melrirex.superApp.main.adapter.DetailAdapter
import com.melrirex.superApp.main.bean.DeviceListDetailBean
import com.melrirex.superApp.main.core.RouterUtil
import com.melrirex.superApp.main.viewmodel.DeviceDetailListViewModel

class TypeListDetailFragment(private val cid:Int =0,private val category: String="") :BaseViewModelFragment<DeviceDetailListViewModel>() {

    private lateinit var detailAdapter: DetailAdapter
    /**
     * Stays false until the first result arrives, so every onResume before then requests the list
     * again.
     */
    private var isDataInit = false

    override fun getLayoutId(): Int {
       return R.layout.fragment_device_type_detail
    }


    override fun initView() {
        requireView().findViewById<TextView>(R.id.tv_title).text = category
        val gridLayoutManager = GridLayoutManager(requireActivity(), 3)
        requireView().findViewById<RecyclerView>(R.id.rlv_type_list).layoutManager = gridLayoutManager
        // The adapter is built over detailList, and the observer below refills that same list in
        // place; reassigning detailList would leave the adapter holding the old list.
        detailAdapter = DetailAdapter(detailList)
        requireView().findViewById<RecyclerView>(R.id.rlv_type_list).adapter = detailAdapter
        requireView().findViewById<RecyclerView>(R.id.rlv_type_list).setHasFixedSize(true)
        stateObserver(true)

        // Each result replaces detailList; setting isDataInit stops onResume from requesting the
        // list again.
        viewModel.detailListBean.observe(this,{
            isDataInit = true
            detailList.clear()
            detailList.addAll(it)
            detailAdapter.notifyDataSetChanged()
        })
        detailAdapter.setOnItemClickListener{_,_,position->
            context?.let {
                // Position indexes detailAdapter.data; when the fragment has no context the tap is
                // ignored.
                RouterUtil.routerMethod(it,detailAdapter.data[position])
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Load the list only until the first result has arrived
        if (!isDataInit){
            viewModel.getDetailList(cid)
        }
    }


    private var detailList:ArrayList<DeviceListDetailBean> = arrayListOf()


    override fun setVMClass(): Class<DeviceDetailListViewModel> = DeviceDetailListViewModel::class.java
}
