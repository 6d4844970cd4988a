/*
 * Holds the region list as one object; it starts as an empty list.
 */
package com.melrirex.supper.basecommon.bean

/**
 * 本地缓存的地区列表（SP "CITY_DATA"）
 */
class GetReginResponseListBean {
    var getReginResponseList: List<GetReginResponse> = mutableListOf()
}
