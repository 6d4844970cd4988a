/*
 * Fills an item_scenes_row for each GetDeviceShareManagerResponse in the given list.
 */
package com.melrirex.scenes.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.melrirex.base.utils.printNoNull
import com.melrirex.scenes.R
import com.melrirex.scenes.bean.GetDeviceShareManagerResponse

/**
 * My devices: the device's name and how many users it is shared with.
 */
class DeviceShareListAdapter(data: ArrayList<GetDeviceShareManagerResponse>) :
    BaseQuickAdapter<GetDeviceShareManagerResponse, BaseViewHolder>(R.layout.item_scenes_row, data) {

    override fun convert(holder: BaseViewHolder, item: GetDeviceShareManagerResponse) {
        // The user's own name for the device is shown first. Without it, the device type name is
        // passed through printNoNull instead. The count is formatted into the shared_total string.
        holder.setText(R.id.nameTv, printNoNull(item.userDeviceName ?: item.deviceTypeName))
            .setText(R.id.infoTv, context.getString(R.string.shared_total, item.sharedTotal))
    }
}
