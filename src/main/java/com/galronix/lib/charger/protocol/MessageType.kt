/*
 * Message type codes for both directions. The four masks are the combinations of bits 7 and 6:
 * every Charge2App code is below 64, so both bits are clear, and every App2Charger code is 64 or
 * above, with 224 and 225 also setting bit 7.
 */
package com.galronix.lib.charger.protocol

object MessageType {
    const val BC_2_APP_ACK_MASK = 0

    const val BC_2_APP_NO_ACK_MASK = 128

    const val APP_2_BC_ACK_MASK = 64

    const val APP_2_BC_NO_ACK_MASK = 192

    object Charge2App {
        const val CHARGE_CONFIGURATION = 1

        const val FIRMWARE_UPDATE_RESPONSE1 = 16

        /**
         * PacketProtocols lists both 17 and 16 for one response class.
         */
        const val FIRMWARE_UPDATE_RESPONSE = 17

        const val GENERATOR_CHARGE_CONFIGURATION = 9

        const val CHARGE_STATUS = 3

        const val CHARGE_MODULE_STATUS = 5

        const val CHARGE_MODULE_STATUS_LOW_COST = 37 //0x25

        const val BATTERY_STATUS = 7

        /**
         * Differs from App2Charger.DATA_UPLOAD (112); PacketProtocols registers four classes on
         * 19.
         */
        const val DATA_UPLOAD = 19

        const val GENERATOR_STATUS = 13

        const val AH29_BATTERY_STATUS = 39 // 0x27

        const val CHARGE_CONFIGURATION_LOW_COST = 33 // 0x21
    }

    object App2Charger {
        const val FW_PACKAGE_SUMMARY = 96

        const val CHUNK_SUMMARY = 98

        const val CHUNK_TRANSFER_COMPLETE = 100

        const val FIRMWARE_CHUNK_DATA = 224

        const val BATTERY_FIRMWARE_CHUNK_DATA = 225

        const val FIRMWARE_COMMAND = 75

        const val DATA_UPLOAD = 112

        const val BATTERY_FW_PACKAGE_SUMMARY = 114

        const val BATTERY_CHUNK_SUMMARY = 116

        const val BATTERY_CHUNK_TRANSFER_COMPLETE = 118

        const val BATTERY_DATA_UPLOAD = 120

        const val PROGRAM_DEVICE = 65

        const val SYNC = 69

        const val CHARGER_MODULE_STATUS = 71

        const val BATTERY_STATUS = 73

        const val GENERATOR_STATUS = 77

        const val SETTING = 67
    }
}
