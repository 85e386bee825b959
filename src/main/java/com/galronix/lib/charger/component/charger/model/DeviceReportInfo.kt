package com.galronix.lib.charger.component.charger.model

/**
 *@Description 设备上报数据
 */
data class DeviceReportInfo(
    val userId: Long,//用户id,
    val bizKey: String,//用户手机mac,
    val bizType: String,//用户app_code,
    val reportTime: Long,//上报时间
    val statusInfo: String,//用户状态信息
    val extraInfo: String

)
