package com.melrirex.scenes.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.melrirex.base.utils.printNoNull
import com.melrirex.scenes.R
import com.melrirex.scenes.bean.GetDeviceShareManagerResponse

/**
 * The users a device is shared with; the button shows whether each one's access is on (1) or off.
 */
class DeviceShareUserListAdapter(data: ArrayList<GetDeviceShareManagerResponse.SharedUserBean>) :
    BaseQuickAdapter<GetDeviceShareManagerResponse.SharedUserBean, BaseViewHolder>(R.layout.item_device_share_user, data) {

    override fun convert(holder: BaseViewHolder, item: GetDeviceShareManagerResponse.SharedUserBean) {
        holder.setText(R.id.nameTv, printNoNull(item.userNickName))
            .setText(R.id.infoTv, printNoNull(item.userMobile))
            .setText(R.id.bt, if (item.deviceStatus == 1) R.string.share_on else R.string.share_off)
    }
}
