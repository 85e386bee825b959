/*
 * Abstract packet base that marks itself as a chunk-transfer-complete message and carries the
 * index of the finished chunk; the Impl class supplies the wire encoding.
 */
package com.galronix.lib.charger.protocol.p0

import com.galronix.lib.charger.protocol.BasePacket
import com.galronix.lib.charger.protocol.MessageType

abstract class FirmwareChunkComplete : BasePacket() {
    init {
        messageType = MessageType.App2Charger.CHUNK_TRANSFER_COMPLETE
    }
    /**
     * 数据块中的第几个块已经完成
     */
    var chunkIndex: Int = 0
}
