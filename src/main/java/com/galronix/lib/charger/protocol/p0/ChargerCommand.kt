/*
 * Lists command codes: 1 to 3 are charger firmware update start, package transfer complete and
 * abort, and 4 to 6 are the same steps for battery firmware.
 */
package com.galronix.lib.charger.protocol.p0

object ChargerCommand {
    /**
     * 1=固件更新开始
     */
    const val FIRMWARE_UPDATE_START = 0x01

    /**
     * 固件包传输完成
     */
    const val FIRMWARE_PACKAGE_TRANSFER_COMPLETE = 0x02

    /**
     * 固件更新中断
     */
    const val FIRMWARE_UPDATE_ABORT = 0x03

    /**
     * 电池固件更新开始
     */
    const val BATTERY_FIRMWARE_UPDATE_START = 0x04

    /**
     * 电池固件包传输完成
     */
    const val BATTERY_FIRMWARE_PACKAGE_TRANSFER_COMPLETE = 0x05

    /**
     * 电池固件更新中断
     */
    const val BATTERY_FIRMWARE_UPDATE_ABORT = 0x06

}
