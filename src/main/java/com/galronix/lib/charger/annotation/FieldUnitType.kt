/*
 * Holds the unit names as string constants: scalar integer widths in signed and unsigned forms,
 * long, float, double and string, plus array forms. Each array form is its scalar name followed by
 * the ARRAY suffix, with byte and class arrays having no scalar partner here.
 */
package com.galronix.lib.charger.annotation

object FieldUnitType {
    /**
     * The bare array suffix; for example UINT_16 "uint16" plus "[]" gives UINT_16_ARRAY
     * "uint16[]".
     */
    const val ARRAY = "[]"

    const val UINT_32_ARRAY = "uint32[]"
    const val UINT_16_ARRAY = "uint16[]"
    const val UINT_24_ARRAY = "uint24[]"
    const val UINT_8_ARRAY = "uint8[]"

    const val INT_32_ARRAY = "int32[]"
    const val INT_16_ARRAY = "int16[]"
    const val INT_24_ARRAY = "int24[]"
    const val INT_8_ARRAY = "int8[]"

    const val LONG_ARRAY = "long[]"
    const val BYTE_ARRAY = "byte[]"
    const val FLOAT_ARRAY = "float[]"
    const val DOUBLE_ARRAY = "double[]"
    /**
     * No CLASS or BYTE scalar exists, so these two names appear only in array form.
     */
    const val CLASS_ARRAY = "class[]"

    const val UINT_32 = "uint32"
    const val UINT_16 = "uint16"
    const val UINT_24 = "uint24"
    const val UINT_8 = "uint8"

    const val INT_32 = "int32"
    const val INT_16 = "int16"
    const val INT_24 = "int24"
    const val INT_8 = "int8"

    const val STRING = "string"

    const val LONG = "long"
    const val FLOAT = "float"
    const val DOUBLE = "double"
}
