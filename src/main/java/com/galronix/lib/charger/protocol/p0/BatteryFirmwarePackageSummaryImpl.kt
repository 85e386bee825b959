/*
 * Serializes the package summary as three single version bytes, then a 4-byte package size in the
 * chosen byte order, then the raw CRC bytes. Only the size field depends on endianness.
 */
package com.galronix.lib.charger.protocol.p0

import io.netty.buffer.ByteBuf

class BatteryFirmwarePackageSummaryImpl:BatteryFirmwarePackageSummary() {
    override fun bodyLen(): Int {
        // The 3 version bytes plus 4 size bytes make 7, and adding the 4 CRC bytes gives 11.
        return packageCRCLen() + 7
    }

    override fun decoderBigEndianBody(byteBuf: ByteBuf) {
        major = byteBuf.readUnsignedByte().toInt()
        minor = byteBuf.readUnsignedByte().toInt()
        `internal` = byteBuf.readUnsignedByte().toInt()
        packageSize = byteBuf.readUnsignedInt()
        // A fresh array is allocated on each decode, so the read fills exactly packageCRCLen bytes
        // into a new array.
        packageCRC = ByteArray(packageCRCLen())
        byteBuf.readBytes(packageCRC)
    }

    override fun decoderLittleEndianBody(byteBuf: ByteBuf) {
        major = byteBuf.readUnsignedByte().toInt()
        minor = byteBuf.readUnsignedByte().toInt()
        `internal` = byteBuf.readUnsignedByte().toInt()
        packageSize = byteBuf.readUnsignedIntLE()
        packageCRC = ByteArray(packageCRCLen())
        byteBuf.readBytes(packageCRC)
    }

    override fun encoderBigEndianBody(byteBuf: ByteBuf) {
        byteBuf.writeByte(major)
        byteBuf.writeByte(minor)
        byteBuf.writeByte(`internal`)
        byteBuf.writeInt(packageSize.toInt())
        // The CRC array is copied in its stored order whichever endianness is chosen, and its full
        // length is written.
        byteBuf.writeBytes(packageCRC)
    }

    override fun encoderLittleEndianBody(byteBuf: ByteBuf) {
        byteBuf.writeByte(major)
        byteBuf.writeByte(minor)
        byteBuf.writeByte(`internal`)
        byteBuf.writeIntLE(packageSize.toInt())
        byteBuf.writeBytes(packageCRC)
    }
}
