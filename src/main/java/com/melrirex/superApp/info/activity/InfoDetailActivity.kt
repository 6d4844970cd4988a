/*
 * Shows one news article. actionStart or the router route opens the activity with an id. initView
 * registers an observer on the view model's infoDetailBean and then asks the view model to load
 * that id. The observer fills in the title, the formatted creation time and the HTML body in a web
 * view.
 */
package com.melrirex.superapp.info.activity

import android.content.Context
import android.content.Intent

import com.alibaba.android.arouter.facade.annotation.Route
import com.melrirex.base.base.BaseViewModelActivity
import com.melrirex.base.utils.AppUtil
import com.melrirex.superapp.info.R
import com.melrirex.superapp.info.viewmodel.InfoDetailViewModel
import kotlinx.android.synthetic.main.activity_info_detail.*

@Route(path = "/info/activity_info_detail")
class InfoDetailActivity : BaseViewModelActivity<InfoDetailViewModel>() {

    override fun getLayoutId() = R.layout.activity_info_detail

    companion object {
        /**
         * Stores the id under the key "id", which initView reads back.
         */
        fun actionStart(context: Context, id: Int) {
            val intent = Intent(context, InfoDetailActivity::class.java)
            intent.putExtra("id", id)
            context.startActivity(intent)
        }
    }

    override fun setVMClass() = InfoDetailViewModel::class.java

    override fun initView() {
        super.initView()
        // A missing id reads as 0 and is still requested.
        val id = intent.getIntExtra("id", 0)
        stateObserver(true)
        // Runs for each value the view model posts, and reapplies the web view settings each time
        // before loading the content.
        viewModel.infoDetailBean.observe(this, {
            tv_title.text = it.title
            tv_time.text = AppUtil.timeToDate(it.createTime)
            // JavaScript must be enabled, or the script appended to the content below would not
            // run.
            wb_content.settings.javaScriptEnabled = true
            wb_content.settings.defaultTextEncodingName = "utf-8"
            // appended script scales every image to the page width
            wb_content.loadDataWithBaseURL(
                null,
                it.content + "<script type=\"text/javascript\">var imgs = document.getElementsByTagName('img');" + "for(var i = 0; i<imgs.length; i++){imgs[i].style.width = '100%';" + "imgs[i].style.height = 'auto';}</script>",
                "text/html",
                "utf-8",
                null
            )
        })
        // Starts the load whose result reaches the observer registered above.
        viewModel.getInfoDetail(id)
        iv_back.setOnClickListener {
            finish()
        }
    }
}
