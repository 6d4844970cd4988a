/*
 * Shows device models as rows with a name and a Glide-loaded image; it is open so
 * SearchDeviceAdapter can reuse the same layout and binding, starting from an empty list.
 */
package com.melrirex.superApp.main.adapter

import android.widget.ImageView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.melrirex.superApp.main.R
import com.melrirex.superApp.main.bean.DeviceListDetailBean

/**
 * 设备型号：图片和名称
 */
open class DetailAdapter(data: ArrayList<DeviceListDetailBean>) :
    BaseQuickAdapter<DeviceListDetailBean, BaseViewHolder>(R.layout.item_device_type, data) {

    override fun convert(holder: BaseViewHolder, item: DeviceListDetailBean) {
        holder.setText(R.id.tv_type_name, item.typeName)
        Glide.with(context).load(item.imageSrc).into(holder.getView<ImageView>(R.id.iv_type))
    }
}
