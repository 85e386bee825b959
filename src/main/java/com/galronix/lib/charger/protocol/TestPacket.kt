/*
 * Holds one value of each scalar kind, plus a nullable array of each element kind and a nullable
 * string, for subclasses of BasePacket to build on. Each array and the string is paired with an
 * Int length field. Its setter stores the value and then rewrites that length, and the matching
 * no-argument function returns the stored length. Lengths start at 2 until the first assignment
 * and become 0 when null is assigned.
 */
package com.galronix.lib.charger.protocol

abstract class TestPacket: BasePacket() {
    var aByte: Int = 0
    var aSByte: Int = 0
    var aShort: Int = 0
    var asShort: Int = 0
    /**
     * 16777215 is 0xFFFFFF, with all 24 bits set. asMedium starts at the same value.
     */
    var aMedium: Int = 16777215
    var asMedium: Int = 16777215
    var aInt: Int = 0
    var asLong: Long = 0L

    /**
     * Assigning also sets byteArrayLen to the element count: a 4-byte array gives 4, and null
     * gives 0.
     */
    var aByteArray: ByteArray? = null
        set(value) {
            field = value
            byteArrayLen = value?.size ?: 0
        }
    /**
     * Public and settable on its own. Writing it directly leaves aByteArray unchanged, and the
     * next assignment to aByteArray overwrites it.
     */
    var byteArrayLen: Int = 2

    var aInt8Array: IntArray? = null
        set(value) {
            field = value
            int8ArrayLen = value?.size ?: 0
        }
    var int8ArrayLen: Int = 2

    var aInt16Array: IntArray? = null
        set(value) {
            field = value
            int16ArrayLen = value?.size ?: 0
        }
    var int16ArrayLen: Int = 2

    var aInt24Array: IntArray? = null
        set(value) {
            field = value
            int24ArrayLen = value?.size ?: 0
        }
    var int24ArrayLen: Int = 2

    /**
     * The length counts elements, not bytes: assigning intArrayOf(1, 2, 3) sets int32ArrayLen to
     * 3, not 12.
     */
    var aInt32Array: IntArray? = null
        set(value) {
            field = value
            int32ArrayLen = value?.size ?: 0
        }
    var int32ArrayLen: Int = 2

    var aUint8Array: IntArray? = null
        set(value) {
            field = value
            uint8ArrayLen = value?.size ?: 0
        }
    var uint8ArrayLen: Int = 2

    var aUint16Array: IntArray? = null
        set(value) {
            field = value
            uint16ArrayLen = value?.size ?: 0
        }
    var uint16ArrayLen: Int = 2

    var aUint24Array: IntArray? = null
        set(value) {
            field = value
            uint24ArrayLen = value?.size ?: 0
        }
    var uint24ArrayLen: Int = 2

    var aUint32Array: LongArray? = null
        set(value) {
            field = value
            uint32ArrayLen = value?.size ?: 0
        }
    var uint32ArrayLen: Int = 2

    var aLongArray: LongArray? = null
        set(value) {
            field = value
            longArrayLen = value?.size ?: 0
        }
    var longArrayLen: Int = 2

    var aFloatArray: FloatArray? = null
        set(value) {
            field = value
            floatArrayLen = value?.size ?: 0
        }
    var floatArrayLen: Int = 2

    var aDoubleArray: DoubleArray? = null
        set(value) {
            field = value
            doubleArrayLen = value?.size ?: 0
        }
    var doubleArrayLen: Int = 2

    var aFloat: Float = 0f
    var aDouble: Double = 0.0

    /**
     * Unlike the arrays, strLen comes from ByteBufConverter.byteLength(value) rather than from a
     * character count, so it follows whatever that function reports, including for null.
     */
    var str: String? = null
        set(value) {
            field = value
            strLen = ByteBufConverter.byteLength(value)
        }
    var strLen: Int = 2

    /**
     * Returns the stored field rather than recomputing from aByteArray, so a direct write to
     * byteArrayLen shows here. The other length functions below work the same way.
     */
    fun aByteArrayLen(): Int {
        return byteArrayLen
    }

    fun aInt8ArrayLen(): Int {
        return int8ArrayLen
    }

    fun aInt16ArrayLen(): Int {
        return int16ArrayLen
    }

    fun aInt24ArrayLen(): Int {
        return int24ArrayLen
    }

    fun aInt32ArrayLen(): Int {
        return int32ArrayLen
    }

    fun aUint8ArrayLen(): Int {
        return uint8ArrayLen
    }

    fun aUint16ArrayLen(): Int {
        return uint16ArrayLen
    }

    fun aUint24ArrayLen(): Int {
        return uint24ArrayLen
    }

    fun aUint32ArrayLen(): Int {
        return uint32ArrayLen
    }

    fun aLongArrayLen(): Int {
        return longArrayLen
    }

    fun aFloatArrayLen(): Int {
        return floatArrayLen
    }

    fun aDoubleArrayLen(): Int {
        return doubleArrayLen
    }

    /**
     * Shares its name with the strLen property; strLen() calls this function, and plain strLen
     * reads the property.
     */
    fun strLen(): Int {
        return strLen
    }
}
