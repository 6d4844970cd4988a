/*
 * Shows a web page on a routed screen: ARouter fills url and title from the route's extras, then
 * initView sets the title, applies shared WebView settings and loads the URL.
 */
package com.melrirex.supper.basecommon.activity

import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.melrirex.base.base.BaseActivity
import com.melrirex.base.utils.WebSettingUtils
import com.melrirex.supper.basecommon.R
import com.tencent.smtt.sdk.WebViewClient
import kotlinx.android.synthetic.main.activity_simple_web.*

@Route(path = "/common/activity_simple_web")
class SimpleWebActivity : BaseActivity() {

    // @JvmField exposes a plain field that ARouter's injection can write directly.
    @JvmField
    @Autowired
    var url = ""

    @JvmField
    @Autowired(name = "title")
    var titleStr = ""


    override fun getLayoutId(): Int {
        return R.layout.activity_simple_web
    }

    override fun initView() {
        super.initView()
        // Injection must come before titleStr and url are read below, or the empty defaults would
        // be used.
        ARouter.getInstance().inject(this)
        setTitle(titleStr)
        WebSettingUtils.setWebSettingCommon(this, wb_content)
        // A plain client keeps page navigation inside this WebView.
        wb_content.webViewClient = object : WebViewClient() {}
        wb_content.loadUrl(url)
    }


}
