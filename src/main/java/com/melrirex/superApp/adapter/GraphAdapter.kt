/*
 * Shows a list of plain image URL strings, one item_graph row each; every string is handed
 * directly to Glide and loaded into that row's iv_graph view.
 */
package com.melrirex.superapp.adapter

import android.widget.ImageView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.melrirex.superapp.R

/**
 * 启动页图片（LoadGraphViewModel.loadgraphList）
 */
class GraphAdapter : BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_graph) {
    override fun convert(holder: BaseViewHolder, item: String) {
        Glide.with(context).load(item).into(holder.getView<ImageView>(R.id.iv_graph))
    }
}
