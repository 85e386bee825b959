/*
 * Holds the latest command and output readings and fault bits of one charger module, identified by
 * chargerId and index. apply copies a ChargerModuleInformation into the fields. It replaces the
 * shared ChargerModuleFaultInfo value and offers it on a conflated broadcast channel, but only
 * when the fault bits differ. whenFaultChanged opens a new subscription on that channel, so each
 * collector first gets the latest fault object and then each later change.
 */
package com.galronix.lib.charger

import com.galronix.lib.charger.protocol.p0.charge.ChargerModuleInformation

import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.channels.ConflatedBroadcastChannel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.consumeAsFlow

class ChargerModule(
    val chargerId: Long,
    val index: Int
) {

    /**
     * Raw status code read by the is* checks (0 idle, 1 operation, 2 fault, 4 protection); apply
     * leaves it unchanged.
     */
    var moduleStatus = 0

    var commandVoltage = 0
    var commandCurrent = 0

    var outputVoltage = 0
    var outputCurrent = 0

    var fault = ChargerModuleFaultInfo()
    internal val faultChannel = ConflatedBroadcastChannel<ChargerModuleFaultInfo>(fault)

    var protectionMode = 0

    fun apply(information: ChargerModuleInformation) {
        this.commandVoltage = information.commandVoltage
        this.commandCurrent = information.commandCurrent
        this.outputVoltage = information.outputVoltage
        this.outputCurrent = information.outputCurrent
        // Only notify subscribers when the fault bits actually change
        if (this.fault.currentValue != information.fault) {
            this.fault.currentValue = information.fault
            // The same fault instance is offered each time, so subscribers read its current and
            // previous bits as mutated, not a snapshot.
            this.faultChannel.offer(this.fault)
        }
        this.protectionMode = information.protectionMode
    }

    fun isIdle(): Boolean {
        return this.moduleStatus == 0
    }

    fun isOperation(): Boolean {
        return this.moduleStatus == 1
    }

    fun isFault(): Boolean {
        return this.moduleStatus == 2
    }

    fun isProtection(): Boolean {
        return this.moduleStatus == 4
    }

    @ExperimentalCoroutinesApi
    fun whenFaultChanged(): Flow<ChargerModuleFaultInfo> {
        return this.faultChannel.openSubscription().consumeAsFlow()
    }


}
