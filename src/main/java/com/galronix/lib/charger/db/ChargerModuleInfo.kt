/*
 * Room entity for one snapshot of a single charging module of a charger: commanded and measured
 * output voltage and current, plus fault and protection-mode codes, keyed by user and charger and
 * stamped with a time. ChargerModuleInfoDao lists rows newest first by time, so a row left at time
 * 0 sorts last.
 */
package com.galronix.lib.charger.db

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Name: ChargerModuleInfo
 * Description: 充电模块
 */
@Entity(tableName = "ChargerModuleInfo")
class ChargerModuleInfo {
    /**
     * Null until inserted; Room then fills in the generated key.
     */
    @PrimaryKey(autoGenerate = true)
    var _id: Long? = null

    @ColumnInfo(name = "user_id")
    var userId: Int = 0

    @ColumnInfo(name = "charger_id")
    var chargerId: Long = 0

    //模块索引
    @ColumnInfo(name = "module_index")
    var moduleIndex: Int = 0

    //指令电压
    @ColumnInfo(name = "commandVoltage")
    var commandVoltage: Int = 0

    //指令电流
    @ColumnInfo(name = "commandCurrent")
    var commandCurrent: Int = 0

    //输出电压
    @ColumnInfo(name = "outputVoltage")
    var outputVoltage: Int = 0

    //输出电流
    @ColumnInfo(name = "outputCurrent")
    var outputCurrent: Int = 0

    //故障
    @ColumnInfo(name = "fault")
    var fault: Int = 0

    //保护模式
    @ColumnInfo(name = "protectionMode")
    var protectionMode: Int = 0

    /**
     * 创建时间（时间戳）
     */
    @ColumnInfo(name = "time")
    var time: Long = 0
}
