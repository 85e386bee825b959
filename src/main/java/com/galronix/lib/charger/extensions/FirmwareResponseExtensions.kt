/*
 * Reads the numeric response code of a firmware update response packet. Each is-function returns
 * whether the code equals one fixed value. Each check-function throws a FirmwareResponseException
 * that carries the received code when the code differs.
 */
package com.galronix.lib.charger.extensions

import com.galronix.lib.charger.exception.ChargerProtocolException
import com.galronix.lib.charger.protocol.p0.charge.FirmwareUpdateResponsePacket

fun FirmwareUpdateResponsePacket.isResponseSuccess(): Boolean {
    return response == 48
}

fun FirmwareUpdateResponsePacket.isChunkInComplete(): Boolean {
    return response == 33
}

fun FirmwareUpdateResponsePacket.isFirmwareUpdateReady(): Boolean {
    return response == 1
}

/**
 * Requires code 48, the same value isResponseSuccess tests for.
 */
fun FirmwareUpdateResponsePacket.checkSummaryResponse() {
    if (response != 48) {
        ChargerProtocolException.FirmwareResponseException().apply {
            responseCode = response
        }.also { throw it }
    }
}

fun FirmwareUpdateResponsePacket.isCheckCRCValid(): Boolean {
    return response == 34
}

/**
 * Requires code 34, the same value isCheckCRCValid tests for.
 */
fun FirmwareUpdateResponsePacket.checkChunkCRC() {
    if (response != 34) {
        ChargerProtocolException.FirmwareResponseException().apply {
            responseCode = response
        }.also { throw it }
    }
}

/**
 * Requires code 18, which no is-function here tests for.
 */
fun FirmwareUpdateResponsePacket.checkFirmwareCRC() {
    if (response != 18) {
        ChargerProtocolException.FirmwareResponseException().apply {
            responseCode = response
        }.also { throw it }
    }
}
