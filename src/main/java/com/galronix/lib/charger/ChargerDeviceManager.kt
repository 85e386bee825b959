/*
 * Holds the charger device currently chosen for the whole process and broadcasts changes to it.
 * setCurrentDevice stores the device for direct reads and then offers it to a conflated broadcast
 * channel. Each subscriber gets the latest device first, followed by later replacements.
 */
package com.galronix.lib.charger

import java.util.concurrent.atomic.AtomicReference
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.ConflatedBroadcastChannel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.consumeAsFlow

object ChargerDeviceManager : CoroutineScope {

    private val scope: CoroutineScope = CoroutineScope(Dispatchers.Main)
    override val coroutineContext: CoroutineContext
        get() = scope.coroutineContext

    var currentDevice: AtomicReference<ChargerDevice> = AtomicReference()

    val currentDeviceChannels:
            ConflatedBroadcastChannel<ChargerDevice> = ConflatedBroadcastChannel()

    /**
     * The reference is set before the offer, so a collector reacting to the new device also finds
     * it in currentDevice.
     */
    fun setCurrentDevice(device: ChargerDevice) {
        currentDevice.set(device)
        currentDeviceChannels.offer(device)
    }

    fun subscribeCurrentDevice(): Flow<ChargerDevice> =
        currentDeviceChannels.openSubscription().consumeAsFlow()

}
