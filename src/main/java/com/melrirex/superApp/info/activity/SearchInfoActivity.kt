/*
 * Searches the info list as the user types or submits a query, and shows pages from
 * InfoListViewModel in a pull-to-refresh list whose items may carry videos. Each search, refresh
 * or load-more first checks the network, and when offline it hides the list and shows a no-network
 * group. Otherwise it asks the view model for page currentPage. The infoListBean observer adds the
 * results, clearing the list first when needClear is set, then turns load-more on or off from
 * hasNextPage and advances currentPage. Rows that leave the window release the playing video
 * unless it is fullscreen, and onDestroy releases all videos.
 */
package com.melrirex.superapp.info.activity

import android.graphics.Color
import android.view.View
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.SearchView
import androidx.recyclerview.widget.RecyclerView
import cn.jzvd.Jzvd
import com.alibaba.android.arouter.launcher.ARouter
import com.brinevan.softaplib.wifi.WiFiManager
import com.jaeger.library.StatusBarUtil
import com.melrirex.base.base.BaseViewModelActivity
import com.melrirex.base.bean.LoadState
import com.melrirex.base.utils.ToastUtil
import com.melrirex.base.utils.printNoNull
import com.melrirex.superapp.info.MyContentLinearLayoutManager
import com.melrirex.superapp.info.R
import com.melrirex.superapp.info.adapter.SearchInfoAdapter
import com.melrirex.superapp.info.bean.InfoListDetailBean
import com.melrirex.superapp.info.viewmodel.InfoListViewModel
import kotlinx.android.synthetic.main.activity_search_info.*

class SearchInfoActivity : BaseViewModelActivity<InfoListViewModel>() {

    // Set true by a new search or a refresh so that the next delivered page replaces the rows.
    // Load-more sets it false so that the page is appended.
    private var needClear = false
    private var list: ArrayList<InfoListDetailBean> = arrayListOf()
    private lateinit var adapter: SearchInfoAdapter
    private var loadMoreEnable = false//是否可以加载更多
    // Page number the next request asks for. It is reset to 1 on each search and refresh and goes
    // up by one after each delivered page, so after page 1 arrives it is 2 and load-more fetches
    // page 2.
    private var currentPage: Int = 1
    private var isInit = false
    // Last query text, updated on every keystroke and on submit. Refresh, load-more and the go
    // button reuse it.
    private var searchTitle: String? = ""

    override fun getLayoutId(): Int {
        return R.layout.activity_search_info
    }


    override fun initView() {
        super.initView()
        stateObserver(true)
        StatusBarUtil.setLightMode(this)
        sv_info.setIconifiedByDefault(false)
        // Looks up SearchView's internal child ids to restyle the search box, and each lookup
        // tolerates a missing view.
        val plate: View? = sv_info.findViewById(R.id.search_plate)
        plate?.setBackgroundColor(Color.TRANSPARENT)
        sv_info.setSubmitButtonEnabled(true)
        val textView: TextView? = sv_info.findViewById(R.id.search_src_text)
        textView?.textSize = 14f
        val go_button: View? = sv_info.findViewById(R.id.search_go_btn)
        go_button?.setOnClickListener {
            search(searchTitle)
        }
        sv_info.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextSubmit(query: String?): Boolean {
                searchTitle = query
                search(searchTitle)
                sv_info.clearFocus()
                return true
            }

            // Every text change starts a new search from page 1. Clearing the box therefore
            // empties the list instead of sending a request.
            override fun onQueryTextChange(newText: String?): Boolean {
                searchTitle = newText
                search(searchTitle)
                return true
            }

        })

        iv_back.setOnClickListener { finish() }


        rlv_search_info.layoutManager = MyContentLinearLayoutManager(this)
        rlv_search_info.setHasFixedSize(true)
        adapter = SearchInfoAdapter(list)

        srl_info.setEnableRefresh(true)
        srl_info.setEnableLoadMore(loadMoreEnable)

        // Refresh goes back to page 1 and clears the rows before the network check, so an offline
        // refresh leaves an empty list behind the no-network group. With no query, it only stops
        // the spinner.
        srl_info.setOnRefreshListener {
            currentPage = 1
            adapter.data.clear()
            adapter.notifyDataSetChanged()
            if (!WiFiManager.getInstance(activity).hasNetwork()) {
                group_no_net.visibility = View.VISIBLE
                srl_info.visibility = View.GONE
            } else {
                group_no_net.visibility = View.GONE
                srl_info.visibility = View.VISIBLE
                needClear = true
                if (searchTitle.isNullOrEmpty())
                    srl_info.finishRefresh()
                else
                    viewModel.getInfoList(currentPage, false, searchTitle!!)
            }
        }

        // Load-more keeps the currentPage left by the last result and sets needClear false, so the
        // new page is appended.
        srl_info.setOnLoadMoreListener {
            if (!WiFiManager.getInstance(activity).hasNetwork()) {
                group_no_net.visibility = View.VISIBLE
                srl_info.visibility = View.GONE
            } else {
                group_no_net.visibility = View.GONE
                srl_info.visibility = View.VISIBLE
                needClear = false
                viewModel.getInfoList(currentPage, false, searchTitle!!)
            }
        }

        rlv_search_info.addOnChildAttachStateChangeListener(object : RecyclerView.OnChildAttachStateChangeListener {
            override fun onChildViewAttachedToWindow(view: View) {
            }

            // When a row leaves the window and its player holds the URL now playing, all videos
            // are released unless the current player is fullscreen. Exceptions are printed and
            // ignored, including the NullPointerException Kotlin raises when a row has no
            // videoplayer view.
            override fun onChildViewDetachedFromWindow(view: View) {
                try {
                    val jzVideoPlayerStandard: Jzvd = view.findViewById(R.id.videoplayer)
                    if (Jzvd.CURRENT_JZVD != null &&
                        jzVideoPlayerStandard.jzDataSource.containsTheUrl(
                            Jzvd.CURRENT_JZVD.jzDataSource.currentUrl
                        )
                    ) {
                        if (Jzvd.CURRENT_JZVD != null && Jzvd.CURRENT_JZVD.screen != Jzvd.SCREEN_FULLSCREEN) {
                            Jzvd.releaseAllVideos()
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        })

        //多个地方可以点击 要设置点击事件
        adapter.addChildClickViewIds(R.id.iv_info, R.id.TitleLL)
        adapter.setOnItemChildClickListener { _, view, position ->
            itemClick(view, position)
        }

        adapter.setOnItemClickListener { _, view, position ->
            itemClick(view, position)
        }
        rlv_search_info.adapter = adapter

        // A failure stops the spinner. Messages containing those connection-error fragments show a
        // generic network-failure toast, and others are shown as they are. currentPage is not
        // advanced, so a retry asks for the same page.
        viewModel.loadState.observe(this) {
            if (it is LoadState.Fail) {
                stopLoad()
                if (it.msg.contains("ailed to connect") or it.msg.contains("nable to resolve")) {
                    ToastUtil.showToast(getString(R.string.network_connection_failed), Toast.LENGTH_SHORT)
                } else {
                    ToastUtil.showToast(it.msg, Toast.LENGTH_SHORT)
                }
            }
        }

        // Example: a new search sets currentPage to 1 and needClear, so the result replaces the
        // rows, the whole list is redrawn, the refresh spinner stops, and currentPage becomes 2.
        // Later pages are appended without a full redraw.
        viewModel.infoListBean.observe(this) {
            isInit = true
            if (needClear) {
                adapter.data.clear()
            }
            adapter.addData(it.list)

            if (currentPage == 1) {
                adapter.notifyDataSetChanged()
            }

            loadMoreEnable = it.hasNextPage
            srl_info.setEnableLoadMore(loadMoreEnable)
            stopLoad()
            currentPage++

        }

        // Retry clicks the SearchView's go button, which searches the stored searchTitle again.
        tv_retry.setOnClickListener {
            sv_info.findViewById<View>(R.id.search_go_btn).callOnClick()
        }

    }

    // This runs before currentPage is advanced, so it still holds the page just requested. A value
    // of 1 ends the refresh spinner, and any other value ends the load-more spinner.
    private fun stopLoad() {
        if (currentPage == 1) {
            srl_info.finishRefresh()
            setEmptyView()
        } else {
            srl_info.finishLoadMore()
        }
    }

    // The empty layout is set only when list holds no items.
    private fun setEmptyView() {
        if (list.size == 0) {
            adapter.setEmptyView(R.layout.layout_empty_view)
        }
    }


    // Only items with hasContent 1 react to clicks. contentType 1 opens linkUrl through the web
    // route, and other items open InfoDetailActivity by id. Items with a video URL also redraw
    // their row.
    private fun itemClick(view: View, index: Int) {
        val listBean = adapter.data[index]
        when (listBean.hasContent) {
            1 -> {
                // A link opens its web page, as in the news list.
                if (listBean.contentType == 1) {
                    ARouter.getInstance().build("/common/activity_simple_web")
                        .withString("url", listBean.linkUrl)
                        .withString("title", "")
                        .navigation()
                } else if (printNoNull(listBean.videoUrl).isNotEmpty()) {
                    InfoDetailActivity.actionStart(activity, listBean.id)
                    adapter.notifyItemChanged(index)
                } else InfoDetailActivity.actionStart(activity, listBean.id)
            }
        }
    }


    override fun setVMClass(): Class<InfoListViewModel>? {
        return InfoListViewModel::class.java
    }

    override fun onDestroy() {
        super.onDestroy()
        Jzvd.releaseAllVideos()
    }

    // A non-empty title requests page 1 with needClear set, or shows the no-network group when
    // offline. An empty title clears the rows and hides the empty layout instead of requesting.
    private fun search(title: String?) {
        currentPage = 1
        if (!title.isNullOrEmpty()) {
            adapter.emptyLayout?.visibility = View.VISIBLE
            if (!WiFiManager.getInstance(activity).hasNetwork()) {
                group_no_net.visibility = View.VISIBLE
                srl_info.visibility = View.GONE
            } else {
                group_no_net.visibility = View.GONE
                srl_info.visibility = View.VISIBLE
                needClear = true
                viewModel.getInfoList(currentPage, false, searchTitle!!)
            }
        } else {
            adapter.data.clear()
            adapter.notifyDataSetChanged()
            adapter.emptyLayout?.visibility = View.INVISIBLE
        }
    }


}
