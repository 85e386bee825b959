/*
 * Holds one battery's readings as a snapshot for reporting, built from a stored ChargeChannelInfo
 * row. buildFromChannelInfo copies the matching fields and adds the app version. It turns the
 * byte-array battery id into a string through ChargerChannel.getChannelBatteryId. It joins the
 * thirteen cell voltages into one text field. Fields the builder does not set keep their defaults.
 */
package com.galronix.lib.charger.component.charger.model

import com.galronix.app.sdk_util.config.AppConfig
import com.galronix.lib.charger.ChargerChannel
import com.galronix.lib.charger.db.ChargeChannelInfo

/**
 *@Description 充电器电池对象
 */
class SmartBatteryInfo {

    //默认设备属性

    var appVersion: String = "0.0.0"// appVersion 和软件版本保持一致
    var userId: Int = -1
    var batteryId: String = ""
    var firmwareVersion: String = "0.0.0"
    var hardwareVersion = "0.0.0"
    var voltage = 0 //MB/MC 电池电压
    var current = 0 // MB/MC 电池电流
    var temperature = 0 // MB/MC 电池温度
    var soc = 0 // MB/MC 电池电量
    /**
     * Starts at 13, and the builder sets 13 again, so no channel value ever feeds this field.
     */
    var numberOfCharge = 13
    /**
     * typeId and maintenanceCode are never set by buildFromChannelInfo, so built objects keep 0
     * here.
     */
    var typeId: Int = 0 //电池的型号ID
    var fault = 0 // MC 0：正常其他：故障

    var maintenanceCode = 0 // 保养次数与保养代号
    var health = 0 // MB 保养百分比
    var cycleTime = 0
    var overCurrentTime = 0 // MB/MC 过流超
    var overTemperatureTime = 0 // MB/MC 高温超
    var overDischargeTime = 0 // MB/MC 过放超
    var overChargerTime = 0
    /**
     * Cell 1 to cell 13 voltages joined by commas, for example thirteen zeros give "0,0,…,0" with
     * twelve commas; empty until built.
     */
    var cellsVoltage: String = ""
    var gsTime: Long = 0

    companion object {

        /**
         * Makes a new object for each call and does not change the passed row.
         */
        fun buildFromChannelInfo(info: ChargeChannelInfo): SmartBatteryInfo {
            val batteryInfo = SmartBatteryInfo()
            batteryInfo.apply {
                appVersion = AppConfig.VERSION_NAME
                userId = info.userId
                // The stored id is a 14-byte array; only the string from getChannelBatteryId is
                // kept.
                batteryId = ChargerChannel.getChannelBatteryId(info.batteryId)
                firmwareVersion = info.firmwareVersion
                hardwareVersion = info.hardwareVersion
                voltage = info.voltage
                current = info.current
                temperature = info.temperature
                soc = info.soc
                numberOfCharge = 13
                cycleTime = info.cycleTime
                overChargerTime = info.overChargerTime
                overDischargeTime = info.overDischargeTime
                overTemperatureTime = info.overTemperatureTime
                overCurrentTime = info.overCurrentTime
                health = info.health
                fault = info.fault

                // The order is fixed by position, so a reader must split on commas and index from
                // cell 1.
                cellsVoltage =
                        "${info.cell1Voltage},${info.cell2Voltage},${info.cell3Voltage},${info.cell4Voltage},${info.cell5Voltage},${info.cell6Voltage}" +
                                ",${info.cell7Voltage},${info.cell8Voltage},${info.cell9Voltage},${info.cell10Voltage},${info.cell11Voltage},${info.cell12Voltage},${info.cell13Voltage}"

                // gsTime takes the channel's last communication time, not the build time.
                gsTime = info.time

            }
            return batteryInfo
        }
    }
}
