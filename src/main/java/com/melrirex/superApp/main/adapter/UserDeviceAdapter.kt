/*
 * Binds each bound device to a list row showing its name, type, image, a share or disabled badge,
 * a connection highlight and a checkbox that is visible only in edit mode. The checkbox state
 * follows a fixed priority: edit mode off forces it unchecked, selectAll forces it checked, and
 * otherwise the item's own checked flag decides. Toggling a checkbox only reports to the
 * registered listener, while check writes a state into the item and redraws that row.
 */
package com.melrirex.superApp.main.adapter

import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.melrirex.superApp.main.R
import com.melrirex.superApp.main.bean.UserDeviceBean
import com.melrirex.supper.basecommon.data.DataManager

/**
 * 用户绑定设备列表adapter
 */
class UserDeviceAdapter :
    BaseQuickAdapter<UserDeviceBean, BaseViewHolder>(R.layout.layout_item_main) {

    /**
     * When true, every row in edit mode shows as checked whatever its item flag says; it is read
     * and written through selectAll.
     */
    private var isAllSelect = false

    /**
     * Leaving edit mode clears isAllSelect even when the value is unchanged, so returning to edit
     * mode starts from the per-item flags; the list redraws only on a real change.
     */
    var isShowEdit: Boolean = false
        set(editable) {
            if (!editable) {
                isAllSelect = false
            }
            if (field != editable) {
                field = editable
                notifyDataSetChanged()
            }
        }

    private var onCheckChangeListener: OnCbCheckChangeListener? = null

    override fun convert(helper: BaseViewHolder, item: UserDeviceBean) {
        // Falls back to categoryName when the device has no name of its own.
        helper.setText(R.id.tv_name, item.name ?: item.categoryName)
            .setText(R.id.tv_type, item.typeName)
        Glide.with(context).load(item.imageSrc)
            .into(helper.getView<ImageView>(R.id.iv_chair))
        helper.setVisible(R.id.cb_item, isShowEdit)
        val cbItem = helper.getView<CheckBox>(R.id.cb_item)
        // Registered on every bind because a recycled view would otherwise keep the previous row's
        // listener; the lambda captures this row's item.
        cbItem.setOnCheckedChangeListener { _, isChecked ->
            onCheckChangeListener?.onCheckChange(isChecked, item)
        }
        if (!isShowEdit) {
            cbItem.isChecked = false
        } else {
            if (isShowEdit && isAllSelect) {
                cbItem.isChecked = true
            } else {
                cbItem.isChecked = item.checked
            }
        }
        val ivPermission = helper.getView<ImageView>(R.id.iv_permission)
        // The badge appears only for devices that carry quoteUserDeviceId: enable 1 shows the
        // share icon, and any other value shows the disabled icon.
        if (item.quoteUserDeviceId == null) {
            ivPermission.visibility = View.GONE
        } else {
            ivPermission.visibility = View.VISIBLE
            if (item.enable == 1) {
                ivPermission.setImageResource(R.drawable.icon_share)
            } else {
                ivPermission.setImageResource(R.drawable.icon_disable)
            }
        }
        // Reset first so that a recycled view never keeps an old highlight when the network method
        // matches none of the cases below.
        helper.getView<ImageView>(R.id.iv_bg).isSelected = false
        if (item.netMethod == "wifi" || item.netMethod == "qrcode") {
            val ivBg = helper.getView<ImageView>(R.id.iv_bg)
            // Wi-Fi and QR-code devices are highlighted whenever connStatus is nonzero.
            ivBg.isSelected = item.connStatus != 0
        } else if (item.netMethod == "bluetooth") {
            if ((item.bluetoothName != null && !item.bluetoothName.isNullOrEmpty())) {
                val ivBg = helper.getView<ImageView>(R.id.iv_bg)
                val address = DataManager.getInstance().bleDevice?.device?.address
                // Bluetooth devices are highlighted only when the globally held BLE device's
                // address equals this item's androidUuid; a null device gives a null address and
                // no highlight.
                ivBg.isSelected = address == item.androidUuid
            }
        }

    }

    fun setOnCheckChangeListener(listener: OnCbCheckChangeListener) {
        onCheckChangeListener = listener
    }

    interface OnCbCheckChangeListener {
        fun onCheckChange(isChecked: Boolean, item: UserDeviceBean)
    }


    /**
     * 选中与取消
     */
    fun check(position: Int, isCheck: Boolean) {
        // The state is stored in the item so it survives scrolling, because convert reads
        // item.checked.
        getItem(position).checked = isCheck
        notifyItemChanged(position)
    }

    var selectAll: Boolean
        get() = isAllSelect
        set(selectAll) {
            isAllSelect = selectAll
            // Redraws every row because each visible checkbox depends on this flag.
            notifyDataSetChanged()
        }

}
