/*
 * Holds a chunk index with byte-array payloads; equality compares the arrays by reference.
 */
package com.galronix.lib.charger.extensions

public data class BatteryChunkSummaryData(
    val chunkIndex: Int,
    val payloads: List<ByteArray>
)
