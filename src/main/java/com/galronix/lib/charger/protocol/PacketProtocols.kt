/*
 * Fills the PacketMatches registry, pairing each packet class listed here with the MessageType
 * codes it is registered under. Each call passes the class, an array of type codes, a 0, and two
 * more int arrays that are empty except in the four DATA_UPLOAD entries. Both directions are
 * registered: Charge2App codes below 64 and App2Charger codes from 64 up. initProtocols has no
 * guard, so a second call repeats every registration.
 */
package com.galronix.lib.charger.protocol

import com.galronix.lib.charger.protocol.p0.BatteryDataUploadMessageImpl
import com.galronix.lib.charger.protocol.p0.BatteryFirmwareChunkCompleteImpl
import com.galronix.lib.charger.protocol.p0.BatteryFirmwareChunkSummaryImpl
import com.galronix.lib.charger.protocol.p0.BatteryFirmwarePackageSummaryImpl
import com.galronix.lib.charger.protocol.p0.BatteryFirmwarePacketChunkDataImpl
import com.galronix.lib.charger.protocol.p0.BatteryStatusRequestPacketImpl
import com.galronix.lib.charger.protocol.p0.ChargeModuleStatusRequestPacket
import com.galronix.lib.charger.protocol.p0.ChargerCommandPacketImpl
import com.galronix.lib.charger.protocol.p0.DataUploadMessageImpl
import com.galronix.lib.charger.protocol.p0.FirmwareChunkCompleteImpl
import com.galronix.lib.charger.protocol.p0.FirmwareChunkSummaryImpl
import com.galronix.lib.charger.protocol.p0.FirmwarePackageSummaryImpl
import com.galronix.lib.charger.protocol.p0.FirmwarePacketChunkDataImpl
import com.galronix.lib.charger.protocol.p0.ProgramDevicePacketImpl
import com.galronix.lib.charger.protocol.p0.SettingPacketImpl
import com.galronix.lib.charger.protocol.p0.SyncPacket
import com.galronix.lib.charger.protocol.p0.charge.AH29BatteryStatusMessageImpl
import com.galronix.lib.charger.protocol.p0.charge.BatteryStatusMessageImpl
import com.galronix.lib.charger.protocol.p0.charge.ChargerConfigurationImpl
import com.galronix.lib.charger.protocol.p0.charge.ChargerModuleStatusMessageImpl
import com.galronix.lib.charger.protocol.p0.charge.ChargerModuleStatusMessageLowCostImpl
import com.galronix.lib.charger.protocol.p0.charge.ChargerStatusMessageImpl
import com.galronix.lib.charger.protocol.p0.charge.DataUploadCompleteImpl
import com.galronix.lib.charger.protocol.p0.charge.DataUploadErrorImpl
import com.galronix.lib.charger.protocol.p0.charge.DataUploadSummaryImpl
import com.galronix.lib.charger.protocol.p0.charge.DataUploadTransferImpl
import com.galronix.lib.charger.protocol.p0.charge.FirmwareUpdateResponsePacketImpl
import com.galronix.lib.charger.protocol.p0.charge.GeneratorStatusMessageImpl
import com.galronix.lib.charger.protocol.parse.PacketMatches

object PacketProtocols {
    fun initProtocols() {
        // CHUNK_SUMMARY is 98; entries are not sorted by direction or code.
        PacketMatches.addPacketMatch(FirmwareChunkSummaryImpl::class.java, intArrayOf(MessageType.App2Charger.CHUNK_SUMMARY), 0, intArrayOf(), intArrayOf())

        // FW_PACKAGE_SUMMARY is 96.
        PacketMatches.addPacketMatch(FirmwarePackageSummaryImpl::class.java, intArrayOf(MessageType.App2Charger.FW_PACKAGE_SUMMARY), 0, intArrayOf(), intArrayOf())

        // BATTERY_CHUNK_TRANSFER_COMPLETE is 118.
        PacketMatches.addPacketMatch(BatteryFirmwareChunkCompleteImpl::class.java, intArrayOf(MessageType.App2Charger.BATTERY_CHUNK_TRANSFER_COMPLETE), 0, intArrayOf(), intArrayOf())

        // SYNC is 69.
        PacketMatches.addPacketMatch(SyncPacket::class.java, intArrayOf(MessageType.App2Charger.SYNC), 0, intArrayOf(), intArrayOf())

        // CHARGE_MODULE_STATUS is 5; the low-cost variant, 37, gets its own class below.
        PacketMatches.addPacketMatch(ChargerModuleStatusMessageImpl::class.java, intArrayOf(MessageType.Charge2App.CHARGE_MODULE_STATUS), 0, intArrayOf(), intArrayOf())

        // One class is listed under two codes, 17 and 16.
        PacketMatches.addPacketMatch(FirmwareUpdateResponsePacketImpl::class.java, intArrayOf(MessageType.Charge2App.FIRMWARE_UPDATE_RESPONSE, MessageType.Charge2App.FIRMWARE_UPDATE_RESPONSE1), 0, intArrayOf(), intArrayOf())

        // CHARGE_STATUS is 3.
        PacketMatches.addPacketMatch(ChargerStatusMessageImpl::class.java, intArrayOf(MessageType.Charge2App.CHARGE_STATUS), 0, intArrayOf(), intArrayOf())

        // First of four entries on DATA_UPLOAD code 19 that share every argument except the value
        // paired with 10: 2 here, then 4, 3 and 1. 10 equals BasePacket.headLen(), the offset of
        // the first body byte.
        PacketMatches.addPacketMatch(DataUploadTransferImpl::class.java, intArrayOf(MessageType.Charge2App.DATA_UPLOAD), 0, intArrayOf(10), intArrayOf(2))

        // Same as the entry above, with 4 paired with 10.
        PacketMatches.addPacketMatch(DataUploadErrorImpl::class.java, intArrayOf(MessageType.Charge2App.DATA_UPLOAD), 0, intArrayOf(10), intArrayOf(4))

        // One class covers three configuration codes: 1, 9 and 33.
        PacketMatches.addPacketMatch(ChargerConfigurationImpl::class.java, intArrayOf(
                MessageType.Charge2App.CHARGE_CONFIGURATION,
                MessageType.Charge2App.GENERATOR_CHARGE_CONFIGURATION,
                MessageType.Charge2App.CHARGE_CONFIGURATION_LOW_COST), 0, intArrayOf(), intArrayOf())

        // Third DATA_UPLOAD entry, value 3.
        PacketMatches.addPacketMatch(DataUploadCompleteImpl::class.java, intArrayOf(MessageType.Charge2App.DATA_UPLOAD), 0, intArrayOf(10), intArrayOf(3))

        // Fourth DATA_UPLOAD entry, value 1; no two of the four share a value.
        PacketMatches.addPacketMatch(DataUploadSummaryImpl::class.java, intArrayOf(MessageType.Charge2App.DATA_UPLOAD), 0, intArrayOf(10), intArrayOf(1))

        // AH29_BATTERY_STATUS is 39.
        PacketMatches.addPacketMatch(AH29BatteryStatusMessageImpl::class.java, intArrayOf(MessageType.Charge2App.AH29_BATTERY_STATUS), 0, intArrayOf(), intArrayOf())

        // GENERATOR_STATUS is 13 here; the App2Charger code of that name, 77, appears further
        // down.
        PacketMatches.addPacketMatch(GeneratorStatusMessageImpl::class.java, intArrayOf(MessageType.Charge2App.GENERATOR_STATUS), 0, intArrayOf(), intArrayOf())

        // CHARGE_MODULE_STATUS_LOW_COST is 37.
        PacketMatches.addPacketMatch(ChargerModuleStatusMessageLowCostImpl::class.java, intArrayOf(MessageType.Charge2App.CHARGE_MODULE_STATUS_LOW_COST), 0, intArrayOf(), intArrayOf())

        // Charge2App BATTERY_STATUS is 7; the App2Charger one, 73, maps to a request class below.
        PacketMatches.addPacketMatch(BatteryStatusMessageImpl::class.java, intArrayOf(MessageType.Charge2App.BATTERY_STATUS), 0, intArrayOf(), intArrayOf())

        // BATTERY_FW_PACKAGE_SUMMARY is 114.
        PacketMatches.addPacketMatch(BatteryFirmwarePackageSummaryImpl::class.java, intArrayOf(MessageType.App2Charger.BATTERY_FW_PACKAGE_SUMMARY), 0, intArrayOf(), intArrayOf())

        // App2Charger DATA_UPLOAD is 112, so this entry shares no code with the four on 19.
        PacketMatches.addPacketMatch(DataUploadMessageImpl::class.java, intArrayOf(MessageType.App2Charger.DATA_UPLOAD), 0, intArrayOf(), intArrayOf())

        // SETTING is 67.
        PacketMatches.addPacketMatch(SettingPacketImpl::class.java, intArrayOf(MessageType.App2Charger.SETTING), 0, intArrayOf(), intArrayOf())

        // CHARGER_MODULE_STATUS is 71; the same class is registered again for 77 near the end.
        PacketMatches.addPacketMatch(ChargeModuleStatusRequestPacket::class.java, intArrayOf(MessageType.App2Charger.CHARGER_MODULE_STATUS), 0, intArrayOf(), intArrayOf())

        // BATTERY_FIRMWARE_CHUNK_DATA is 225, one of the two codes with bit 7 set.
        PacketMatches.addPacketMatch(BatteryFirmwarePacketChunkDataImpl::class.java, intArrayOf(MessageType.App2Charger.BATTERY_FIRMWARE_CHUNK_DATA), 0, intArrayOf(), intArrayOf())

        // CHUNK_TRANSFER_COMPLETE is 100.
        PacketMatches.addPacketMatch(FirmwareChunkCompleteImpl::class.java, intArrayOf(MessageType.App2Charger.CHUNK_TRANSFER_COMPLETE), 0, intArrayOf(), intArrayOf())

        // App2Charger BATTERY_STATUS is 73.
        PacketMatches.addPacketMatch(BatteryStatusRequestPacketImpl::class.java, intArrayOf(MessageType.App2Charger.BATTERY_STATUS), 0, intArrayOf(), intArrayOf())

        // FIRMWARE_COMMAND is 75.
        PacketMatches.addPacketMatch(ChargerCommandPacketImpl::class.java, intArrayOf(MessageType.App2Charger.FIRMWARE_COMMAND), 0, intArrayOf(), intArrayOf())

        // FIRMWARE_CHUNK_DATA is 224, the other code with bit 7 set.
        PacketMatches.addPacketMatch(FirmwarePacketChunkDataImpl::class.java, intArrayOf(MessageType.App2Charger.FIRMWARE_CHUNK_DATA), 0, intArrayOf(), intArrayOf())

        // BATTERY_CHUNK_SUMMARY is 116.
        PacketMatches.addPacketMatch(BatteryFirmwareChunkSummaryImpl::class.java, intArrayOf(MessageType.App2Charger.BATTERY_CHUNK_SUMMARY), 0, intArrayOf(), intArrayOf())

        // BATTERY_DATA_UPLOAD is 120.
        PacketMatches.addPacketMatch(BatteryDataUploadMessageImpl::class.java, intArrayOf(MessageType.App2Charger.BATTERY_DATA_UPLOAD), 0, intArrayOf(), intArrayOf())


        // PROGRAM_DEVICE is 65.
        PacketMatches.addPacketMatch(ProgramDevicePacketImpl::class.java, intArrayOf(MessageType.App2Charger.PROGRAM_DEVICE), 0, intArrayOf(), intArrayOf())

        // Second registration of ChargeModuleStatusRequestPacket, here under App2Charger
        // GENERATOR_STATUS, 77.
        PacketMatches.addPacketMatch(ChargeModuleStatusRequestPacket::class.java, intArrayOf(MessageType.App2Charger.GENERATOR_STATUS), 0, intArrayOf(), intArrayOf())


        // 127 shl 24 is 2130706432 (0x7F000000), outside the 0 to 255 range BasePacket reads for
        // messageType; it goes through addTestPacketMatch rather than addPacketMatch.
        PacketMatches.addTestPacketMatch(TestPacketImpl::class.java, intArrayOf(127 shl 24), 0, intArrayOf(), intArrayOf())
    }
}
