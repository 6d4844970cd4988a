/*
 * Mutable work-order record with default values; it is Serializable so RatFragment can read it
 * from its arguments Bundle.
 */
package com.melrirex.superapp.service.bean.response

import java.io.Serializable

/**
 * 工单：serviceType 0 安装，1 移机，2 维修；orderStatus 0 服务中，1 待评价，2 已完成；
 * 时间为毫秒；score、evaluation 为评价
 */
class OrderListBean : Serializable {
    var id = 0
    var orderNo: String? = null
    var serviceType = 0
    var orderStatus = 0
    var customerName: String? = null
    var mobile: String? = null
    var deviceTypeCode: String? = null
    var address: String? = null
    var newAddress: String? = null
    var sn: String? = null
    var buyTime = 0L
    var createTime = 0L
    var appointmentTime = 0L
    /**
     * RatFragment shows score and evaluation read-only only when orderStatus is COMPLETE.
     */
    var score = 0
    var evaluation: String? = null
}
