/*
 * Lists device categories by name and marks the row at currentItem as selected; setCurrentItem
 * moves the mark and rebinds every row.
 */
package com.melrirex.superApp.main.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.melrirex.superApp.main.R
import com.melrirex.superApp.main.bean.DeviceCategoryBean

/**
 * 设备分类列表，选中的分类高亮
 */
class CategoryAdapter :
    BaseQuickAdapter<DeviceCategoryBean, BaseViewHolder>(R.layout.item_device_category) {

    /**
     * Starts at 0, so the first category is highlighted before any selection.
     */
    private var currentItem = 0

    override fun convert(holder: BaseViewHolder, item: DeviceCategoryBean) {
        holder.setText(R.id.tv_device_category, item.name)
        // Compares positions, not categories, so after the data changes the same index stays
        // highlighted.
        holder.getView<android.view.View>(R.id.tv_device_category).isSelected =
            holder.layoutPosition == currentItem
    }

    fun setCurrentItem(position: Int) {
        currentItem = position
        notifyDataSetChanged()
    }
}
