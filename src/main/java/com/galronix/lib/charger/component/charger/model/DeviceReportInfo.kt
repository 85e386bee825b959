package com.galronix.lib.charger.component.charger.model

/**
 *@Description 设备上报数据
 */
data class DeviceReportInfo(
    val userId: Long,//用户id,
    val deviceId: String,//设备序列号
    val deviceType: String,//设备类型
    val time: Long,//上报时间
    val source: String,//数据来源
    val data: String//设备数据 JSON

)
