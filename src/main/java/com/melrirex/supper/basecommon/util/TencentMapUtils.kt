/*
 * Builds a SearchParam for the map search library: a keyword search limited to a circle of
 * SEARCH_RADIUS around the given point.
 */
package com.melrirex.supper.basecommon.util

import com.tencent.lbssearch.`object`.param.SearchParam
import com.tencent.tencentmap.mapsdk.maps.model.LatLng

object TencentMapUtils {
    /**
     * 搜索半径（米）
     */
    private const val SEARCH_RADIUS = 5000

    /**
     * 在 (latitude, longitude) 附近按关键词搜索
     */
    fun createSearchParam(keyword: String, latitude: Double, longitude: Double): SearchParam {
        return SearchParam(keyword, SearchParam.Nearby(LatLng(latitude, longitude), SEARCH_RADIUS))
    }
}
