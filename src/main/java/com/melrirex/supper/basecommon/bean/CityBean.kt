/*
 * Holds one city's name and the names of its areas.
 */
package com.melrirex.supper.basecommon.bean

data class CityBean(
    val name: String,
    val area: MutableList<String>,
)
