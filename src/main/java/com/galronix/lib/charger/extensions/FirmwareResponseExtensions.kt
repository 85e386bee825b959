package com.galronix.lib.charger.extensions

import com.galronix.lib.charger.exception.ChargerProtocolException
import com.galronix.lib.charger.protocol.p0.charge.FirmeateUpdateResponsePacket

fun FirmeateUpdateResponsePacket.isResponseSuccess(): Boolean {
    return response == 48
}

fun FirmeateUpdateResponsePacket.isChunkInComplete(): Boolean {
    return response == 33
}

fun FirmeateUpdateResponsePacket.isFirmwareUpdateReady(): Boolean {
    return response == 1
}

/**
 * Throws FirmwareResponseException with the received code unless it is 48, the code
 * isResponseSuccess accepts.
 */
fun FirmeateUpdateResponsePacket.checkSummaryResponse() {
    if (response != 48) {
        ChargerProtocolException.FirmwareResponseException().apply {
            responseCode = response
        }.also { throw it }
    }
}

fun FirmeateUpdateResponsePacket.isCheckCRCValid(): Boolean {
    return response == 34
}

/**
 * Passes only on 34, matching isCheckCRCValid; any other code is thrown.
 */
fun FirmeateUpdateResponsePacket.checkChunkCRC() {
    if (response != 34) {
        ChargerProtocolException.FirmwareResponseException().apply {
            responseCode = response
        }.also { throw it }
    }
}

/**
 * The whole-firmware CRC check expects 18, unlike the per-chunk 34.
 */
fun FirmeateUpdateResponsePacket.checkFirmwareCRC() {
    if (response != 18) {
        ChargerProtocolException.FirmwareResponseException().apply {
            responseCode = response
        }.also { throw it }
    }
}
