package com.melrirex.supper.basecommon.bean

//设备响应
class CheckDeviceResponse(var findDevice:Int,var deviceTypeCode:String)
