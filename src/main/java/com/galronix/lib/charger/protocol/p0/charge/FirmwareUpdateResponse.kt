/*
 * Firmware update reply codes, grouped by high nibble: 0x0_ readiness, 0x1_ whole-package checks,
 * 0x2_ per-chunk checks and 0x3_ summary.
 */
package com.galronix.lib.charger.protocol.p0.charge

object FirmwareUpdateResponse {
    const val IDLE = 0x00
    const val FIRMWARE_UPDATE_READY = 0x01
    const val FIRMWARE_UPDATE_NOT_READY = 0x02

    const val PACKAGE_SIZE_TOO_LARGE = 0x10
    const val PACKAGE_INCOMPLETE = 0x11
    const val PACKAGE_CRC_VALID = 0x12
    const val PACKAGE_CRC_INVALID = 0x13

    const val CHUNK_SIZE_TOO_LARGE = 0x20
    const val CHUNK_INCOMPLETE = 0x21
    const val CHUNK_CRC_VALID = 0x22
    const val CHUNK_CRC_INVALID = 0x23

    const val SUMMARY_VALID = 0x30
}
