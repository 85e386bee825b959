/*
 * Holds a packet together with the CompletableDeferred that is to receive its AckPacket.
 */
package com.galronix.lib.charger.handler

import com.galronix.lib.charger.protocol.AckPacket
import com.galronix.lib.charger.protocol.BasePacket
import kotlinx.coroutines.CompletableDeferred

internal data class WaitAckPacket(val ackDeferred: CompletableDeferred<AckPacket>, val packet: BasePacket)
