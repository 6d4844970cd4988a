/*
 * Lists places in item_shop_info rows with a name and an address. The copy text of that layout is
 * hidden here.
 */
package com.melrirex.scenes.adapter

import android.graphics.Color
import androidx.core.content.ContextCompat
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.melrirex.base.utils.printNoNull
import com.melrirex.scenes.R
import com.melrirex.scenes.bean.GetShopInfoResponse

/**
 * Places to pick on the map; the picked one is highlighted.
 */
class LocationShopListAdapter :
    BaseQuickAdapter<GetShopInfoResponse, BaseViewHolder>(R.layout.item_shop_info, arrayListOf()) {

    override fun convert(holder: BaseViewHolder, item: GetShopInfoResponse) {
        holder.setText(R.id.nameTv, printNoNull(item.name))
            .setText(R.id.addrTv, printNoNull(item.addr))
            .setGone(R.id.copyTv, true)
        // The background is set on every bind, both ways, because rows are recycled: a row reused
        // for an unpicked place must lose the highlight.
        holder.itemView.setBackgroundColor(
            if (item.isSelect) ContextCompat.getColor(context, R.color.scenes_selected) else Color.TRANSPARENT)
    }
}
