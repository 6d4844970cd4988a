/*
 * Binds each shop response to a list row, putting the item's name and addr fields, passed through
 * printNoNull, into the name and address text views.
 */
package com.melrirex.scenes.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.melrirex.base.utils.printNoNull
import com.melrirex.scenes.R
import com.melrirex.scenes.bean.GetShopInfoResponse

class ShopListAdapter() :
    BaseQuickAdapter<GetShopInfoResponse, BaseViewHolder>(R.layout.item_shop_info, arrayListOf()){

    override fun convert(holder: BaseViewHolder, item: GetShopInfoResponse) {
        holder.setText(R.id.nameTv,printNoNull(item.name))
                .setText(R.id.addrTv,printNoNull(item.addr))
    }
}
