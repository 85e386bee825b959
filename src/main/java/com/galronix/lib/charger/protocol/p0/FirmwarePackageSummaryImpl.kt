/*
 * Encodes and decodes the package summary as three version bytes, a 32-bit size and 4 raw CRC
 * bytes, in that fixed order.
 */
package com.galronix.lib.charger.protocol.p0

import io.netty.buffer.ByteBuf

class FirmwarePackageSummaryImpl : FirmwarePackageSummary() {

    override fun bodyLen(): Int {
        // The total is 11 bytes.
        return 7 + packageCRCLen() // 3 + 4 + 4
    }

    override fun decoderBigEndianBody(byteBuf: ByteBuf) {
        major = byteBuf.readUnsignedByte().toInt()
        minor = byteBuf.readUnsignedByte().toInt()
        `internal` = byteBuf.readUnsignedByte().toInt()
        // readUnsignedInt returns a Long, so sizes above Int.MAX_VALUE stay positive; for example,
        // bytes FF FF FF FF give 4294967295.
        packageSize = byteBuf.readUnsignedInt()
        // Each decode allocates a fresh array, so an array a caller passed in earlier is not
        // overwritten.
        packageCRC = ByteArray(packageCRCLen())
        byteBuf.readBytes(packageCRC)
    }

    override fun decoderLittleEndianBody(byteBuf: ByteBuf) {
        major = byteBuf.readUnsignedByte().toInt()
        minor = byteBuf.readUnsignedByte().toInt()
        `internal` = byteBuf.readUnsignedByte().toInt()
        // Only the size field changes with byte order; the version bytes and the CRC bytes are
        // read the same way on both paths.
        packageSize = byteBuf.readUnsignedIntLE()
        packageCRC = ByteArray(packageCRCLen())
        byteBuf.readBytes(packageCRC)
    }


    override fun encoderBigEndianBody(byteBuf: ByteBuf) {
        byteBuf.writeByte(major)
        byteBuf.writeByte(minor)
        byteBuf.writeByte(`internal`)
        // toInt keeps the low 32 bits, so a size such as 3000000000 goes out as the same four
        // bytes it would be read back from.
        byteBuf.writeInt(packageSize.toInt())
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
