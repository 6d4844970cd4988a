/*
 * Binds mall articles into item_shop_mall rows: each row shows the title after printNoNull and
 * loads imgUrl into iv_img with Glide.
 */
package com.melrirex.shop.adapter

import android.widget.ImageView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.melrirex.base.utils.printNoNull
import com.melrirex.shop.R
import com.melrirex.shop.bean.GetArticleMallResponse

/**
 * 商城商品：图片和标题
 */
class ShopListAdapter :
    BaseQuickAdapter<GetArticleMallResponse.ListBean, BaseViewHolder>(R.layout.item_shop_mall) {

    override fun convert(holder: BaseViewHolder, item: GetArticleMallResponse.ListBean) {
        holder.setText(R.id.tv_title, printNoNull(item.title))
        // Glide's into() replaces any earlier request on the same ImageView, so a reused row shows
        // only its latest image.
        Glide.with(context).load(item.imgUrl).into(holder.getView<ImageView>(R.id.iv_img))
    }
}
