/*
 * Declares the firmware package summary, made of a three-part version, the package size and a CRC
 * byte array whose length comes from packageCRCLen.
 */
package com.galronix.lib.charger.protocol.p0

import com.galronix.lib.charger.protocol.BasePacket
import com.galronix.lib.charger.protocol.MessageType

/**
 * 电池固件包摘要（0x72）
 */
abstract class BatteryFirmwarePackageSummary:BasePacket() {
    init {
        messageType = MessageType.App2Charger.BATTERY_FW_PACKAGE_SUMMARY
    }


    /**
     * 主版本号
     */
    var major = 0

    /**
     * 次版本号
     */
    var minor = 0

    /**
     * 内部版本号
     */
    var `internal` = 0

    /**
     * 数据包大小
     */
    var packageSize = 0L

    /**
     * Starts as a zero-filled array of packageCRCLen bytes, 4, and the Impl encoders write
     * whatever array is held here.
     */
    var packageCRC = ByteArray(packageCRCLen())

    fun packageCRCLen():Int {
        return 4
    }
}
