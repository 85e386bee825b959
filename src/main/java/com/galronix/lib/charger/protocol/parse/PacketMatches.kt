/*
 * Keeps two registries from message type to PacketElement, one for received packets and one for
 * test packets, and turns a raw frame into a packet object. Registration through addPacketMatch or
 * addTestPacketMatch creates the PacketElement for a type on first use and adds the rule to it.
 * parsePacket reads the type byte at ChargerProtocol.MESSAGE_TYPE_INDEX and handles
 * acknowledgements directly. For other types it asks the registered PacketElement for a class,
 * creates it through its no-argument constructor and lets it decode the buffer.
 */
package com.galronix.lib.charger.protocol.parse

import com.galronix.lib.charger.protocol.AckPacket
import com.galronix.lib.charger.protocol.BasePacket
import com.galronix.lib.charger.protocol.ChargerProtocol
import com.galronix.lib.charger.protocol.UnknownPacket
import io.netty.buffer.ByteBuf

/**
 * 协议包层级体系
 *  PacketMatches 包表
 */
object PacketMatches {
    // 接收到的协议包判断
    private val packetElementMatches = mutableMapOf<Int, PacketElement>()
    // 测试协议包判断
    private val testPacketElementMatches = mutableMapOf<Int, PacketElement>()

    fun addPacketMatch(
        packet: Class<out BasePacket>,
        messageTypes: IntArray,
        protocolNumber: Int,
        expectedIndex: IntArray,
        expectedValue: IntArray
    ) {
        // The same rule is added separately under each type; an empty array adds nothing.
        for (messageType in messageTypes) {
            addPacketMatch(packet, messageType, protocolNumber, expectedIndex, expectedValue)
        }
    }

    fun addPacketMatch(
        packet: Class<out BasePacket>,
        messageType: Int,
        protocolNumber: Int,
        expectedIndex: IntArray,
        expectedValue: IntArray
    ) {
        var element = packetElementMatches[messageType]
        if (element == null) {
            element = PacketElement(messageType)
            packetElementMatches.put(messageType, element)
        }
        element.addElement(packet, protocolNumber, expectedIndex, expectedValue)
    }

    /** 收到的协议包 */
    @Throws(Exception::class)
    fun parsePacket(byteBuf: ByteBuf, protocolNumber: Int): BasePacket {
        val messageType = byteBuf.getUnsignedByte(ChargerProtocol.MESSAGE_TYPE_INDEX)
        // Types 64 through 127 always become an AckPacket, so rules registered under those types
        // are never consulted here.
        if (64 <= messageType && messageType < 128) {
            // ack
            val packet = AckPacket()
            packet.decoder(byteBuf)
            return packet
        }
        // 判断具体的协议
        val element = packetElementMatches[messageType.toInt()]
        if (element != null) {
            val clazz = element.match(byteBuf, protocolNumber)
            if (clazz != null) {
                // newInstance needs an accessible no-argument constructor. Failures from it or
                // from decoder are not caught and reach the caller, unlike read errors inside
                // match.
                val packet = clazz.newInstance()
                packet.decoder(byteBuf)
                return packet
            }
        }
        // An unregistered type or no matching rule gives an UnknownPacket that has not been
        // decoded.
        return UnknownPacket()
    }

    ///// 以下测试协议包

    fun addTestPacketMatch(
        packet: Class<out BasePacket>,
        messageTypes: IntArray,
        protocolNumber: Int,
        expectedIndex: IntArray,
        expectedValue: IntArray
    ) {
        for (messageType in messageTypes) {
            addTestPacketMatch(packet, messageType, protocolNumber, expectedIndex, expectedValue)
        }
    }

    fun addTestPacketMatch(
        packet: Class<out BasePacket>,
        messageType: Int,
        protocolNumber: Int,
        expectedIndex: IntArray,
        expectedValue: IntArray
    ) {
        var element = testPacketElementMatches[messageType]
        if (element == null) {
            element = PacketElement(messageType)
            testPacketElementMatches[messageType] = element
        }
        element.addElement(packet, protocolNumber, expectedIndex, expectedValue)
    }

    /** 测试协议包中收到的协议包 */
    @Throws(Exception::class)
    fun getTestPacket(byteBuf: ByteBuf, protocolNumber: Int): BasePacket {
        val messageType = byteBuf.getUnsignedByte(ChargerProtocol.MESSAGE_TYPE_INDEX)
        val element = testPacketElementMatches[messageType.toInt()]
        if (element != null) {
            val clazz = element.match(byteBuf, protocolNumber)
            if (clazz != null) {
                // Unlike parsePacket, this returns the instance without calling decoder and has no
                // ack range.
                return clazz.newInstance()
            }
        }
        return UnknownPacket()
    }
}
