/*
 * A BaseQuickAdapter list of scanned Bluetooth devices, one item_scan_ble row per BleDeviceBean.
 */
package com.melrirex.bleconnect.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.melrirex.bleconnect.R
import com.melrirex.supper.basecommon.bean.BleDeviceBean

/**
 * 扫描到的蓝牙设备，选中的一行显示 iv_select
 */
class ScanBleListAdapter : BaseQuickAdapter<BleDeviceBean, BaseViewHolder>(R.layout.item_scan_ble) {

    override fun convert(holder: BaseViewHolder, item: BleDeviceBean) {
        // Each row's tv_ble_name shows the device's bleName.
        holder.setText(R.id.tv_ble_name, item.bleName)
    }
}
