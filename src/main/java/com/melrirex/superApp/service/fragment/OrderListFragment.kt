/*
 * Shows one paged list of orders through OrderListViewModel, for a type number kept in the
 * arguments. Pull-to-refresh resets to page 1 and clears the rows, while load-more asks for
 * currentPage. Each page the view model delivers is appended and advances currentPage, and its
 * hasNextPage decides whether load-more stays on. A failed load ends the running refresh or
 * load-more and shows a toast. onResume starts a refresh until a page has arrived or setIsInit
 * marks the list loaded, and a result for request RAT removes the last tapped row.
 */
package com.melrirex.superapp.service.fragment

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.Toast
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.melrirex.base.base.BaseViewModelFragment
import com.melrirex.base.bean.LoadState
import com.melrirex.base.utils.ToastUtil
import com.melrirex.superapp.service.R
import com.melrirex.superapp.service.activity.OrderDetailActivity
import com.melrirex.superapp.service.activity.RatActivity
import com.melrirex.superapp.service.adapter.OrderListAdapter
import com.melrirex.superapp.service.bean.response.OrderListBean
import com.melrirex.superapp.service.constant.Constants
import com.melrirex.superapp.service.viewmodel.OrderListViewModel
import com.scwang.smart.refresh.layout.SmartRefreshLayout

class OrderListFragment() : BaseViewModelFragment<OrderListViewModel>() {

    // The type is kept in the arguments, so the fragment the framework restores keeps it.
    constructor(type: Int) : this() {
        arguments = Bundle().apply { putInt("type", type) }
    }

    /**
     * Read on each use; requireArguments throws if the fragment was built without the type
     * constructor.
     */
    private val type get() = requireArguments().getInt("type")

    /**
     * Set once a page has been delivered or through setIsInit; while it is false, onResume
     * triggers an auto refresh.
     */
    private var isInit = false
    private var loadMoreEnable = false
    private lateinit var adapter: OrderListAdapter
    /**
     * Passed to the adapter in initView; setEmptyView reads its size to decide on the empty view.
     */
    private val orderList = ArrayList<OrderListBean>()
    /**
     * Position of the last tapped row or action button, used by onActivityResult to remove that
     * row.
     */
    private var sendPos = 0
    /**
     * Next page to request; while it is 1, stopLoad treats the running load as a refresh and calls
     * finishRefresh instead of finishLoadMore.
     */
    private var currentPage = 1

    companion object {
        const val SERVING = 0
        const val COMPLETE = 2
        const val EVALUATION = 1
    }

    override fun init() {
        super.init()
        // This observer handles only failures and ignores other load states.
        viewModel.loadState.observe(this) {
            if (it is LoadState.Fail) {
                stopLoad()
                // Connection errors are matched by message fragments and replaced with the generic
                // network message; any other message is shown as it is.
                if (it.msg.contains("ailed to connect") or it.msg.contains("nable to resolve")) {
                    ToastUtil.showToast(getString(com.melrirex.base.R.string.network_connection_failed), Toast.LENGTH_SHORT)
                } else {
                    ToastUtil.showToast(it.msg, Toast.LENGTH_SHORT)
                }
            }
        }
        // Each delivered page is appended, and currentPage is then raised; after page 1 arrives
        // currentPage is 2, so the next load-more asks for page 2.
        viewModel.orderListBean.observe(this) {
            isInit = true
            adapter.addData(it.list)
            loadMoreEnable = it.hasNextPage
            requireView().findViewById<SmartRefreshLayout>(R.id.srf_order_list).setEnableLoadMore(loadMoreEnable)
            // stopLoad runs before the increment, so it still sees the page just loaded: page 1
            // ends the refresh, and later pages end the load-more.
            stopLoad()
            currentPage++
        }
    }

    private fun stopLoad() {
        // A failed load-more does not raise currentPage, so it stays above 1 and only the
        // load-more is ended.
        if (currentPage == 1) {
            requireView().findViewById<SmartRefreshLayout>(R.id.srf_order_list).finishRefresh()
            setEmptyView()
        } else {
            requireView().findViewById<SmartRefreshLayout>(R.id.srf_order_list).finishLoadMore()
        }
    }

    private fun setEmptyView() {
        if (orderList.size == 0) {
            adapter.setEmptyView(R.layout.layout_empty_view)
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_order_list
    }

    /**
     * Lets the owner mark the list as loaded, so onResume does not auto refresh it.
     */
    fun setIsInit(isInit: Boolean) {
        this.isInit = isInit
    }

    override fun initView() {
        requireView().findViewById<RecyclerView>(R.id.rlv_order_list).layoutManager = LinearLayoutManager(requireActivity())
        adapter = OrderListAdapter(orderList)
        requireView().findViewById<RecyclerView>(R.id.rlv_order_list).adapter = adapter
        requireView().findViewById<SmartRefreshLayout>(R.id.srf_order_list).setEnableRefresh(true)
        requireView().findViewById<SmartRefreshLayout>(R.id.srf_order_list).setEnableLoadMore(
            loadMoreEnable)
        // Asks for the page after the last one delivered, because the observer has already raised
        // currentPage.
        requireView().findViewById<SmartRefreshLayout>(R.id.srf_order_list).setOnLoadMoreListener {
            viewModel.getOrderList(type, currentPage)
        }
        requireView().findViewById<SmartRefreshLayout>(R.id.srf_order_list).setOnRefreshListener {
            // The page is reset and the rows cleared (and the list told) before the request, so
            // page 1 replaces the list instead of adding to it.
            currentPage = 1
            adapter.data.clear()
            adapter.notifyDataSetChanged()
            viewModel.getOrderList(type, currentPage)
        }
        // When the view is rebuilt after data has loaded, the empty view is set again if the list
        // is still empty.
        if (isInit) {
            setEmptyView()
        }

        // A row tap records its position and opens the detail screen for that bean.
        adapter.setOnItemClickListener { _, _, position ->
            val bean = adapter.data[position]
            sendPos = position
            OrderDetailActivity.actionStart(requireActivity(), bean)
        }
        adapter.addChildClickViewIds(R.id.tv_action)
        // A tap on the tv_action child records the position and opens RatActivity for that bean.
        adapter.setOnItemChildClickListener { _, _, position ->
            val bean = adapter.data[position]
            sendPos = position
            RatActivity.actionStart(requireActivity(), bean)
        }
    }

    override fun setVMClass(): Class<OrderListViewModel> = OrderListViewModel::class.java

    override fun onResume() {
        super.onResume()
        // Skipped once data has arrived, so coming back to the fragment does not reload the list.
        if (!isInit) {
            requireView().findViewById<SmartRefreshLayout>(R.id.srf_order_list).autoRefresh()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            Constants.RAT -> {
                // Either result code removes the row at sendPos; any other result or request code
                // leaves the list unchanged.
                if (resultCode == Activity.RESULT_OK || resultCode == Constants.DELETE_ORDER) {
                    adapter.removeAt(sendPos)
                }
            }
        }
    }
}
