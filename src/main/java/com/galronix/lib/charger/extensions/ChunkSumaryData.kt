package com.galronix.lib.charger.extensions

/**
 * Data-class equality compares these ByteArrays by reference, not by content.
 */
data class ChunkSumaryData(
    val chunkIndex: Int,
    val payloads: List<ByteArray>
)
