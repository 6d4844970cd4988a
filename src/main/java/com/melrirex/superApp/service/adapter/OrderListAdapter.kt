/*
 * Binds work-order rows with the service type label, the order number after a prefix label, and an
 * action text chosen by orderStatus that is hidden for orders still in service.
 */
package com.melrirex.superapp.service.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.melrirex.superapp.service.R
import com.melrirex.superapp.service.bean.response.OrderListBean
import com.melrirex.superapp.service.fragment.OrderListFragment

/**
 * 我的工单：服务类型、工单号；待评价可去评价，已完成可查看评价
 */
class OrderListAdapter(data: ArrayList<OrderListBean>) :
    BaseQuickAdapter<OrderListBean, BaseViewHolder>(R.layout.item_order_list, data) {

    override fun convert(holder: BaseViewHolder, item: OrderListBean) {
        // Any value other than 1 or 2, including 0, gets the install label.
        val type = when (item.serviceType) {
            1 -> R.string.move_server
            2 -> R.string.fix_server
            else -> R.string.install_server
        }
        // Only EVALUATION gets go_evaluation; every other status, COMPLETE included, gets
        // watch_evaluation, and SERVING rows hide the text below.
        val action = if (item.orderStatus == OrderListFragment.EVALUATION) R.string.go_evaluation else R.string.watch_evaluation
        holder.setText(R.id.tv_order_type, context.getString(type))
            .setText(R.id.tv_order_num, context.getString(R.string.order_num) + item.orderNo)
            .setText(R.id.tv_action, context.getString(action))
            .setGone(R.id.tv_action, item.orderStatus == OrderListFragment.SERVING)
    }
}
