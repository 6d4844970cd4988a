package com.melrirex.superApp.main.adapter

/**
 * 搜索到的设备型号
 */
class SearchDeviceAdapter : DetailAdapter(ArrayList())
