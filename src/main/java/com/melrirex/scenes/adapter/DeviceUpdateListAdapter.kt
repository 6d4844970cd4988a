/*
 * Fills an item_scenes_row for each GetDeviceUpdateponse, starting with an empty list.
 */
package com.melrirex.scenes.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.melrirex.base.utils.printNoNull
import com.melrirex.scenes.R
import com.melrirex.scenes.bean.GetDeviceUpdateponse

/**
 * Devices with a firmware update: the name, and the current and the latest version.
 */
class DeviceUpdateListAdapter :
    BaseQuickAdapter<GetDeviceUpdateponse, BaseViewHolder>(R.layout.item_scenes_row, arrayListOf()) {

    override fun convert(holder: BaseViewHolder, item: GetDeviceUpdateponse) {
        // Both versions come from centerResult. When it is null, each passes null to printNoNull,
        // and the pair is formatted with the version_update string.
        holder.setText(R.id.nameTv, printNoNull(item.deviceName))
            .setText(R.id.infoTv, context.getString(R.string.version_update,
                printNoNull(item.centerResult?.currentVersion), printNoNull(item.centerResult?.latestVersion)))
    }
}
