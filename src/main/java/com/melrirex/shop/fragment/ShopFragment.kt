/*
 * Shows mall items in a two-column grid backed by ShopListViewModel. Pull-to-refresh and load-more
 * both call getShopRefresh, with a flag that tells the two apart. Each page arrives through
 * articleMallList. The fragment then stops the spinner and replaces the list after a refresh or
 * appends to it after a load-more, and it sets an empty layout when there is no data. Load
 * failures appear as toasts.
 */
package com.melrirex.shop.fragment

import android.content.Intent
import android.net.Uri
import android.widget.Toast

import androidx.recyclerview.widget.GridLayoutManager

import com.alibaba.android.arouter.facade.annotation.Route

import com.blankj.utilcode.util.LogUtils
import com.melrirex.base.toPx
import com.melrirex.base.base.BaseViewModelFragment
import com.melrirex.base.bean.LoadState
import com.melrirex.base.utils.ToastUtil
import com.melrirex.base.widget.DividerGridItemDecoration
import com.melrirex.shop.R
import com.melrirex.shop.adapter.ShopListAdapter
import com.melrirex.shop.viewmodel.ShopListViewModel
import kotlinx.android.synthetic.main.fragment_shop.*

@Route(path = "/shop/fragment/main")
class ShopFragment : BaseViewModelFragment<ShopListViewModel>() {

    var adapter: ShopListAdapter = ShopListAdapter()

    override fun getLayoutId(): Int = R.layout.fragment_shop

    override fun init() {
        super.init()
        viewModel.loadState.observe(this) { state ->

            when (state) {
                is LoadState.Fail -> {
                    // The checks leave out the first letter, so "Failed to connect" and "failed to
                    // connect" both match. These show the localized network message; any other
                    // text is shown as it is.
                    if (state.msg.contains("ailed to connect") or state.msg.contains(
                            "nable to resolve"
                        )
                    ) {
                        ToastUtil.showToast(getString(R.string.network_connection_failed), Toast.LENGTH_SHORT)
                    } else {
                        ToastUtil.showToast(state.msg, Toast.LENGTH_SHORT)
                    }
                }
                else -> {}
            }
        }
    }


    override fun initView() {
        rlv_info.layoutManager = GridLayoutManager(context, 2)
        rlv_info.adapter = adapter
        // A tap opens the item's linkUrl with ACTION_VIEW in whichever app handles the URI.
        adapter.setOnItemClickListener { _, _, position ->
            val bean = adapter.data[position]
            val uri = Uri.parse(bean.linkUrl)
            val intent = Intent(Intent.ACTION_VIEW, uri)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            startActivity(intent)
        }

        // Removing an existing decoration first stops the grid spacing from stacking when initView
        // runs again.
        if (rlv_info.itemDecorationCount > 0) {
            rlv_info.removeItemDecorationAt(0)
        }
        rlv_info.addItemDecoration(DividerGridItemDecoration(2, 10.toPx, 10.toPx, true))
        srl_info.setEnableLoadMore(true)
        setEmptyView()

        //刷新
        srl_info.setOnRefreshListener {
            viewModel.getShopRefresh(requireContext(), true)
        }
        //加载
        srl_info.setOnLoadMoreListener {
            viewModel.getShopRefresh(requireContext(), false)

        }
        // autoRefresh fires the refresh listener, so the first page loads without a user gesture.
        srl_info.autoRefresh()
        initObserve()
    }

    private fun initObserve() {
        viewModel.articleMallList.observe(this) {
            //结束刷新
            srl_info.finishRefresh()
            //完成加载，没有下一页时不再加载
            srl_info.finishLoadMore(0, true, !it.isHasNextPage)
            // The view model's isRefresh decides whether this page replaces the list or extends
            // it.
            if (viewModel.isRefresh) {
                //如果list 为空，设置为空列表
                if (it.list == null) {
                    // Replacing a null list with an empty one lets setNewInstance clear the old
                    // items on refresh.
                    it.list = ArrayList()
                }
                adapter.setNewInstance(it.list) // 刷新数据
            } else {
                // orEmpty makes a null page append nothing.
                adapter.addData(it.list.orEmpty())
            }
            setEmptyView()

        }

    }


    private fun setEmptyView() {
        if (adapter.data.isEmpty()) {
            LogUtils.e("empty data")
            adapter.setEmptyView(R.layout.layout_empty_view)
        }


    }


    /**
     * 设置class
     */
    override fun setVMClass(): Class<ShopListViewModel> {
        return ShopListViewModel::class.java
    }


}
