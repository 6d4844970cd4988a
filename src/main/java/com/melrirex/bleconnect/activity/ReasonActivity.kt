/*
 * A screen with one action that hands a result back to its caller.
 */
package com.melrirex.bleconnect.activity

import android.app.Activity
import android.content.Intent
import android.widget.TextView
import com.melrirex.base.base.BaseActivity
import com.melrirex.bleconnect.R

/**
 * 蓝牙连接失败的可能原因；重新扫描时带 rescan=true 返回
 */
class ReasonActivity : BaseActivity() {

    override fun getLayoutId() = R.layout.activity_ble_reason

    override fun initView() {
        super.initView()
        findViewById<TextView>(R.id.tv_rescan).setOnClickListener {
            // The caller must start this screen for a result to get RESULT_OK and the flag.
            // Leaving with Back returns no such result.
            setResult(Activity.RESULT_OK, Intent().putExtra("rescan", true))
            finish()
        }
    }
}
