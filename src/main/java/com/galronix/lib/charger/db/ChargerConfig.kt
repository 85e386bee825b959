package com.galronix.lib.charger.db

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "charger_config")
class ChargerConfig {
    @PrimaryKey(autoGenerate = true)
    var _id: Long? = null
    var chargerId: Long = 0
    var userId: Int = 0
    var major: Int = 0
    var minor: Int = 0
    var micro: Int = 0
    var protocolNumber: Int = 0 // 协议号
    var maxNumberConnectBatteries: Int = 0 //最多可连接到的电池数
    /**
     * Only bit0 selects the mode.
     */
    var changerMode: Int = 0 // BIT0: 1为自动模式，0：手动模式
    var numberOfChargeModule: Int = 0 // 充电器模块个数
    var setting: Int = 0 // 充电器设置参数 bit0：风扇模式 bit1：声光控制：1为静音  0为声光
    var temperature: Int = 0 //   充电器返回的小板温度

    /**
     * Two bytes in one Int. Read the monitored battery count as battery and 0xFF, range 1–6.
     */
    var battery: Int = 0
    /*低字节B6,监测电池数量：1~6  高字节 B7 备用*/

    var time: Long = 0

}
