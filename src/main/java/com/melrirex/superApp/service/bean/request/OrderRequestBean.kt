package com.melrirex.superapp.service.bean.request

/**
 * 提交工单：address 为“省/市/区”，detailAddress 为详细地址，serviceType 0 安装，1 移机，2 维修，
 * appointmentTime 预约时间（毫秒）；移机另有 newAddress，维修另有 sn 与 buyTime（毫秒）
 */
class OrderRequestBean(
    val address: String,
    val detailAddress: String,
    val serviceType: Int,
    val customerName: String,
    val mobile: String,
    val deviceTypeCode: String,
    val appointmentTime: Long
) {
    var newAddress: String? = null
    var sn: String? = null
    var buyTime: Long? = null
}
