/*
 * Lists device shares addressed to the user and lets each one be accepted or refused. Each choice
 * sends a PutDeviceShareRequest. Every putResult triggers a fresh getDeviceShare, whose list
 * replaces the adapter data.
 */
package com.melrirex.superApp.user.activity

import com.alibaba.android.arouter.facade.annotation.Route
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.melrirex.base.base.BaseViewModelActivity
import com.melrirex.superApp.user.R
import com.melrirex.superApp.user.bean.request.PutDeviceShareRequest
import com.melrirex.superApp.user.bean.response.GetDeviceShareResponse
import com.melrirex.superApp.user.viewmodel.MessageViewModel
import kotlinx.android.synthetic.main.activity_message.*

/**
 * 消息：分享给我的设备，接受或拒绝
 */
@Route(path = "/user/activity/message")
class MessageActivity : BaseViewModelActivity<MessageViewModel>() {

    private val adapter = object : BaseQuickAdapter<GetDeviceShareResponse, BaseViewHolder>(R.layout.item_message) {
        override fun convert(holder: BaseViewHolder, item: GetDeviceShareResponse) {
            holder.setText(R.id.tv_share, getString(R.string.user_share_to_me, item.fromUserName, item.typeName))
        }
    }

    override fun setVMClass(): Class<MessageViewModel> = MessageViewModel::class.java

    override fun getLayoutId(): Int = R.layout.activity_message

    override fun initView() {
        super.initView()
        stateObserver(true)
        rv_message.adapter = adapter
        adapter.addChildClickViewIds(R.id.tv_accept, R.id.tv_refuse)
        adapter.setOnItemChildClickListener { _, view, position ->
            val status = if (view.id == R.id.tv_accept) 1 else 2
            viewModel.putDeviceShare(PutDeviceShareRequest(adapter.data[position].id, status))
        }
        // toMutableList makes a new list, which setNewInstance takes as the adapter's own data.
        viewModel.deviceShares.observe(this) { adapter.setNewInstance(it.toMutableList()) }
        viewModel.putResult.observe(this) { viewModel.getDeviceShare() }
        // Called after both observers are attached, so the first response reaches the adapter.
        viewModel.getDeviceShare()
    }
}
