/*
 * Room row for one charger channel's battery state, linked to a charger by chargerId and a slot by
 * index. SmartBatteryInfo.buildFromChannelInfo reads these fields to build its report snapshot.
 */
package com.galronix.lib.charger.db

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "charge_channels")
class ChargeChannelInfo {
    /**
     * Null before insert, so Room assigns the next row id.
     */
    @PrimaryKey(autoGenerate = true)
    var _id: Long? = null
    var chargerId: Long = 0
    var index: Int = 0
    var userId: Int = 0
    /**
     * Defaults to 14 zero bytes; Room stores the array as a BLOB.
     */
    var batteryId: ByteArray = ByteArray(14)
    var firmwareVersion: String = "0.0.0"
    var hardwareVersion: String = "0.0.0"
    var status: Int = 0 // 充放电形态
    var voltage: Int = 0//  电池电压
    var current: Int = 0 //  电池电流
    var temperature: Int = 0//  电池温度
    var soc: Int = 0//  电池电量百分比
    var time: Long = 0//  最后通讯时间
    var fault: Int = 0//  故障代码
    var cycleTime: Int = 0//  循环超过次数
    var overChargerTime: Int = 0//  过充超过次数
    var overDischargeTime: Int = 0//  过放超过次数
    var overCurrentTime: Int = 0//  过流超过次数
    var overTemperatureTime: Int = 0//过温

    /**
     * SmartBatteryInfo joins cell1 through cell13 in this order into its comma-separated
     * cellsVoltage.
     */
    var cell1Voltage: Int = 0//1号电池
    var cell2Voltage: Int = 0//2号电池
    var cell3Voltage: Int = 0//3号电池
    var cell4Voltage: Int = 0//4号电池
    var cell5Voltage: Int = 0//5号电池
    var cell6Voltage: Int = 0//6号电池
    var cell7Voltage: Int = 0//7号电池
    var cell8Voltage: Int = 0//8号电池
    var cell9Voltage: Int = 0//9号电池
    var cell10Voltage: Int = 0
    var cell11Voltage: Int = 0
    var cell12Voltage: Int = 0//12号电池
    var cell13Voltage: Int = 0//13号电池

    var health: Int = 0

}
