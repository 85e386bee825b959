/*
 * Holds a chunk index together with its list of byte-array payloads.
 */
package com.galronix.lib.charger.extensions

data class ChunkSummaryData(
    val chunkIndex: Int,
    val payloads: List<ByteArray>
)
