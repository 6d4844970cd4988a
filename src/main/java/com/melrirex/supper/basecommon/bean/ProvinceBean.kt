/*
 * Holds one province's name and its cities, each listing its areas.
 */
package com.melrirex.supper.basecommon.bean

data class ProvinceBean(
    val name: String,
    val city: MutableList<CityBean>,
)
