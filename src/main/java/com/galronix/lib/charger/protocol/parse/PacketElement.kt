/*
 * Holds the matching rules for one message type and picks the packet class for a received frame.
 * addElement re-sorts the rule list after every add, so match can return the first rule that fits:
 * highest protocolNumber first, and rules without index checks last within the same protocol
 * number. Each rule first checks the device's protocol number, then compares bytes at fixed
 * absolute offsets, so the buffer's reader index is left where it was.
 */
package com.galronix.lib.charger.protocol.parse

import com.galronix.lib.charger.protocol.BasePacket
import com.galronix.lib.charger.protocol.ChargerProtocol
import io.netty.buffer.ByteBuf
import java.util.Collections

class PacketElement(private val messageType: Int) {

    private val expectedPacketElements = mutableListOf<ExpectedPacketElement>()

    // 排序
    companion object {
        // Order: protocolNumber descending, then a null expectedIndex after any array, then index
        // arrays compared entry by entry with the smaller offset first; when one array is a prefix
        // of the other, the longer sorts first. Example: compare([3], [3,5]) finds 3 equal, the
        // loop ends, 1 < 2 returns 1, so [3,5] goes ahead.
        private val COMPARATOR: Comparator<ExpectedPacketElement> = object : Comparator<ExpectedPacketElement> {
            override fun compare(element: ExpectedPacketElement, element1: ExpectedPacketElement): Int {
                // protocol倒序
                if (element.protocolNumber > element1.protocolNumber) {
                    return -1;
                } else if (element.protocolNumber < element1.protocolNumber) {
                    return 1;
                }
                // expectIndex 相同数量越多越靠前
                val index0: IntArray? = element.expectedIndex
                val index1: IntArray? = element1.expectedIndex
                if (index0 == null) {
                    return if (index1 == null) 0 else 1;
                }
                if (index1 == null) {
                    return -1;
                }
                for (i in index0.indices) {
                    if (i >= index1.size) {
                        return -1;
                    } else {
                        if (index0[i] != index1[i]) {
                            return if ((index0[i] > index1[i])) 1 else -1
                        }
                    }
                }
                return if (index0.size < index1.size) 1 else 0;
            }
        }
    }

    /**
     * expectedValue is read by position next to expectedIndex, so it needs at least as many
     * entries; an empty expectedIndex gives a rule that fits any frame of this type once the
     * protocol number allows it.
     */
    fun addElement(packet: Class<out BasePacket>, protocolNumber: Int, expectedIndex: IntArray, expectedValue: IntArray) {
        val element = ExpectedPacketElement(packet, protocolNumber, expectedIndex, expectedValue)
        expectedPacketElements.add(element)
        // protocol版本倒序， expectIndex数量多的靠前
        Collections.sort(expectedPacketElements, COMPARATOR)
    }

    /** 匹配到具体的协议
     * @param byteBuf 原始数据
     * @param protocolNumber 设备协议版本号
     * @return 数据类
     */
    fun match(byteBuf: ByteBuf, protocolNumber: Int): Class<out BasePacket>? {
        // Any exception while reading, such as an offset past the buffer's capacity, is printed
        // and reported as null.
        try {
            // 数据类型不匹配
            if (messageType != byteBuf.getUnsignedByte(ChargerProtocol.MESSAGE_TYPE_INDEX).toInt()) {
                return null
            }
            // 依次匹配具体协议
            for(element in expectedPacketElements) {
                if(element.match(byteBuf, protocolNumber))
                    return element.packet;
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null
    }

    class ExpectedPacketElement(
        /** 数据类 */
        val packet: Class<out BasePacket>,
        /** android端生效版本，设备协议版本高于等于将优先使用此协议  */
        val protocolNumber: Int,
        /** 协议判定下标  */
        val expectedIndex: IntArray?,
        /** 协议判定值  */
        val expectedValue: IntArray
    ) {

        /** 是否匹配协议 */
        fun match(byteBuf: ByteBuf, protocolNumber: Int): Boolean {
            if (this.protocolNumber > protocolNumber) {
                return false
            }
            expectedIndex?.let {
                if (expectedIndex.isNotEmpty()) {
                    for (i in expectedIndex.indices) {
                        val index = expectedIndex[i]
                        val value = byteBuf.getUnsignedByte(index)
                        if (expectedValue[i] != value.toInt()) {
                            return false
                        }
                    }
                }
            }
            return true
        }
    }
}
