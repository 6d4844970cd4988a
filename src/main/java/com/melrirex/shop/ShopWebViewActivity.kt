/*
 * Shows a web page in a Tencent X5 WebView. ARouter injects the target address into url, common
 * settings are applied, and the page is loaded. Back presses step through the page history before
 * the activity closes.
 */
package com.melrirex.shop

import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.launcher.ARouter
import com.melrirex.base.base.BaseActivity
import com.melrirex.base.utils.WebSettingUtils
import com.tencent.smtt.sdk.WebViewClient
import kotlinx.android.synthetic.main.activity_shop_web_view.*

class ShopWebViewActivity : BaseActivity() {

    override fun getLayoutId(): Int = R.layout.activity_shop_web_view

    @JvmField
    @Autowired
    var url: String = ""

    override fun initView() {
        super.initView()
        // The injection must run before loadUrl, or url is still the empty default.
        ARouter.getInstance().inject(this)
        WebSettingUtils.setWebSettingCommon(this, wb_content)
        wb_content.webViewClient = object : WebViewClient() {}
        wb_content.loadUrl(url)
    }

    override fun onBackPressed() {
        if (wb_content.canGoBack()) {
            wb_content.goBack()
        } else {
            super.onBackPressed()
        }
    }
}
