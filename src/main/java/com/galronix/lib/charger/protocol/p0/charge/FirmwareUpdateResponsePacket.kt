/*
 * Holds a firmware update reply: the version triple, chunk index, response code and the indexes of
 * missing chunks.
 */
package com.galronix.lib.charger.protocol.p0.charge

import com.galronix.lib.charger.protocol.BasePacket

abstract class FirmwareUpdateResponsePacket : BasePacket() {
    var major = 0   // 主版本号
    var minor = 0   // 次版本号
    var internal = 0 // 内部版本号
    var chunkIndex = 0 // 升级包分块序号
    var response = 0 // 回复代码
    var numberOfMissingChunkPayload = 0 // 缺失的升级载荷数量
    var listOfChunkPayloadIndex: IntArray? = null // 缺失的升级载荷信息块索引

    /**
     * Returns the declared count, not the array size, and both encoders loop on it.
     */
    public fun listOfChunkPayloadIndexLen(): Int {
        return numberOfMissingChunkPayload
    }
}
