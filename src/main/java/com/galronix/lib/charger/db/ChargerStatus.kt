/*
 * Room entity for one status snapshot of a charger: power source, mode, output voltage and
 * current, ambient temperature, fault and status words and a battery charging summary code, all
 * stored as raw integers tied to a user and charger. ChargerStatusDao returns rows by time
 * descending, so the timestamp decides which snapshots a limited list keeps.
 */
package com.galronix.lib.charger.db

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Name: ChargerStatus
 * Description: 充电机状态
 */
@Entity(tableName = "ChargerStatus")
class ChargerStatus {
    /**
     * Left null so Room generates the key on insert.
     */
    @PrimaryKey(autoGenerate = true)
    var _id: Long? = null

    @ColumnInfo(name = "user_id")
    var userId: Int = 0

    @ColumnInfo(name = "charger_id")
    var chargerId: Long = 0

    //电源直流 / 交流
    @ColumnInfo(name = "powerSource")
    var powerSource: Int = 0

    //工作模式
    @ColumnInfo(name = "chargeMode")
    var chargeMode: Int = 0

    //输出电压
    @ColumnInfo(name = "chargeVoltage")
    var chargeVoltage: Int = 0

    //输出电流
    @ColumnInfo(name = "chargeCurrent")
    var chargeCurrent: Int = 0

    //充电机环境温度
    @ColumnInfo(name = "temperature")
    var temperature: Int = 0

    //充电机系统故障，每位代表具体错误
    @ColumnInfo(name = "chargerSystemFault")
    var chargerSystemFault: Long = 0

    //充电模块状态字
    @ColumnInfo(name = "chargeModuleStatusByte")
    var chargeModuleStatusByte: Int = 0

    //电池充电总结
    @ColumnInfo(name = "batteryChargingSummary")
    var batteryChargingSummary: Int = 0

    /**
     * 创建时间（时间戳）
     */
    @ColumnInfo(name = "time")
    var time: Long = 0
}
