/*
 * Shows a paged list of items in a pull-to-refresh layout and opens a detail screen or a web page
 * when an item is tapped. The fragment pulls pages through InfoListViewModel and appends them to
 * the adapter. currentPage controls the paging: a refresh resets it to 1, each delivered page
 * increments it, and stopLoad reads it to choose between ending a refresh and ending a load-more.
 * A detach listener and the pause and resume callbacks release and restart the inline video
 * player.
 */
package com.melrirex.superapp.info.fragment

import android.content.Intent
import android.view.View
import android.widget.Toast
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.jzvd.JZUtils
import cn.jzvd.Jzvd
import cn.jzvd.JzvdStd
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.melrirex.base.base.BaseViewModelFragment
import com.melrirex.base.bean.LoadState
import com.melrirex.base.utils.printNoNull
import com.melrirex.base.utils.ToastUtil
import com.melrirex.superapp.info.R
import com.melrirex.superapp.info.activity.InfoDetailActivity
import com.melrirex.superapp.info.activity.SearchInfoActivity
import com.melrirex.superapp.info.adapter.InfoListAdapter
import com.melrirex.superapp.info.bean.InfoListDetailBean
import com.melrirex.superapp.info.viewmodel.InfoListViewModel
import kotlinx.android.synthetic.main.fragment_info.*

@Route(path = "/info/fragment_info")
class InfoFragment : BaseViewModelFragment<InfoListViewModel>() {
    // Holds the next page to request. It starts at 1 and increases after each delivered page, so
    // once page 1 arrives the load-more listener asks for page 2.
    private var currentPage: Int = 1

    override fun setVMClass(): Class<InfoListViewModel> = InfoListViewModel::class.java
    override fun getLayoutId(): Int {
        return R.layout.fragment_info
    }

    private lateinit var adapter: InfoListAdapter
    private var list = ArrayList<InfoListDetailBean>()

    // Holds the hasNextPage value of the last delivered page, and initView applies it to the
    // refresh layout.
    private var loadMoreEnable = false

    override fun init() {
        super.init()
        viewModel.loadState.observe(this, {
            when (it) {
                is LoadState.Fail -> {
                    stopLoad()
                    // Dropping the first letter lets both "Failed" and "failed" match. Network
                    // errors show a fixed message, and any other error shows its own text.
                    if (it.msg.contains("ailed to connect") or it.msg.contains("nable to resolve")) {
                        ToastUtil.showToast(getString(com.melrirex.base.R.string.network_connection_failed), Toast.LENGTH_SHORT)
                    } else {
                        ToastUtil.showToast(it.msg, Toast.LENGTH_SHORT)
                    }
                }
                else -> {}
            }
        })

        viewModel.infoListBean.observe(this, {
            // On page 1 the old rows are cleared before appending, so a refresh replaces the list
            // instead of extending it.
            if (currentPage == 1) {
                adapter.data.clear()
            }
            isInit = true
            adapter.addData(it.list)
            if (currentPage == 1) {
                adapter.notifyDataSetChanged()
            }
            loadMoreEnable = it.hasNextPage
            srl_info.setEnableLoadMore(loadMoreEnable)
            // This must run before currentPage++, because stopLoad checks currentPage == 1 to
            // decide whether to finish the refresh or the load-more.
            stopLoad()
            currentPage++
        })

    }

    private fun stopLoad() {
        if (currentPage == 1) {
            srl_info.finishRefresh()
            setEmptyView()
        } else
            srl_info.finishLoadMore()

    }

    private fun setEmptyView() {
        // The empty view is set only when the backing list has no rows, which is checked after a
        // refresh or a failed refresh.
        if (list.size == 0)
            adapter.setEmptyView(R.layout.layout_empty_view)
    }

    // Becomes true once the first page arrives. onResume auto-refreshes only while it is false,
    // and initView uses it to re-apply the empty view when the view is rebuilt.
    private var isInit = false

    override fun initView() {
        tv_search.setOnClickListener {
            startActivity(Intent(activity, SearchInfoActivity::class.java))
        }
        rlv_info.layoutManager = LinearLayoutManager(activity)
        adapter = InfoListAdapter(list)
        rlv_info.adapter = adapter
        rlv_info.setHasFixedSize(true)
        srl_info.setEnableRefresh(true)
        srl_info.setEnableLoadMore(loadMoreEnable)

        // Release playback once the playing video's row leaves the screen
        rlv_info.addOnChildAttachStateChangeListener(object :
            RecyclerView.OnChildAttachStateChangeListener {
            override fun onChildViewDetachedFromWindow(view: View) {
                try {
                    // Saved progress is cleared for every detached row. All videos are released
                    // only when the detached row holds the player that is currently active.
                    JZUtils.clearSavedProgress(requireContext(), null)
                    if (Jzvd.CURRENT_JZVD != null && view.findViewById<Jzvd?>(R.id.videoplayer) == Jzvd.CURRENT_JZVD) {
                        Jzvd.releaseAllVideos()
                    }
                } catch (e: java.lang.Exception) {
                    e.printStackTrace()
                }

            }

            override fun onChildViewAttachedToWindow(view: View) {
            }
        })
        srl_info.setOnRefreshListener {
            // The page is reset before the request, so the observer clears the old rows when the
            // result arrives.
            currentPage = 1
            viewModel.getInfoList(currentPage, false,"")
        }

        srl_info.setOnLoadMoreListener {
            // This reuses currentPage, which the observer has already advanced past the last
            // loaded page.
            viewModel.getInfoList(currentPage, false,"")

        }

        if (isInit) {
            setEmptyView()
        }
        // Taps on the image, the title and the whole row all go to itemClick.
        adapter.addChildClickViewIds(R.id.iv_info,R.id.TitleLL)
        adapter.setOnItemChildClickListener {_,view, position ->
            itemClick(view,position)
        }
        adapter.setOnItemClickListener { _, view, position ->
            itemClick(view, position)
        }
    }

    private fun itemClick(view: View,position: Int) {
        val infoListDetailBean = adapter.data[position]
        // Only items with hasContent equal to 1 respond to taps.
        if (infoListDetailBean.hasContent != 1) {
            return
        }
        if (infoListDetailBean.contentType == null || (infoListDetailBean.contentType == 0)) {
            if (infoListDetailBean.videoUrl.printNoNull().isNotEmpty()) {
                // For a video item, only a tap on the title opens the detail screen. Any other tap
                // just rebinds the row.
                if (view.id == R.id.TitleLL) {
                    InfoDetailActivity.actionStart(activity!!, infoListDetailBean.id)
                }
                adapter.notifyItemChanged(position)
            } else {
                InfoDetailActivity.actionStart(activity!!, infoListDetailBean.id)
            }
        } else if (infoListDetailBean.contentType == 1) {
            // Items with contentType 1 open linkUrl through the web route with an empty title and
            // record a page event. Other contentType values do nothing.
            ARouter.getInstance().build("/common/activity_simple_web")
                .withString("url",infoListDetailBean.linkUrl)
                .withString("title", "")
                .navigation()
            savePageVent("SimpleWebActivity_info_detail")
        }
    }

    override fun onResume() {
        super.onResume()
        if (!isInit) {
            // Until the first page has loaded, each resume starts a refresh, which runs the
            // refresh listener for page 1.
            srl_info.autoRefresh()
        }
        // Restart the video that was playing before the pause
        if (adapter.curPlayPosition != RecyclerView.NO_POSITION) {
            // The player at the remembered position is restarted through its retry button. Nothing
            // happens if that row is not currently bound.
            val view = adapter.getViewByPosition(adapter.curPlayPosition, R.id.videoplayer)
            if (view == null) return
            view as JzvdStd
            view.mRetryBtn.callOnClick()

        }
    }

    override fun onPause() {
        super.onPause()
        // Every player is released on pause, and onResume restarts the one that was playing.
        Jzvd.releaseAllVideos()
    }
}
