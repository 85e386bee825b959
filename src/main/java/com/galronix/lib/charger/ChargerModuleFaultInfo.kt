/*
 * Holds a module's fault bit field together with the value it replaced, so callers can test which
 * fault bits are set and which flipped on the last change. Assigning a different number to
 * currentValue moves the old number into lastValue. Assigning the same number leaves both
 * unchanged.
 */
package com.galronix.lib.charger

class ChargerModuleFaultInfo {
    var currentValue: Int = 0
        set(value) {
            if (field != value) {
                lastValue = field
                field = value
            }
        }

    var lastValue: Int = 0

    fun isLimitCurrent(): Boolean {
        return isMaskAvail(0x1)
    }

    fun isModuleOff(): Boolean {
        return isMaskAvail(0x2)
    }

    fun isFanFault(): Boolean {
        return isMaskAvail(0x10)
    }

    fun isAcCurrentFault(): Boolean {
        return isMaskAvail(0x20)
    }

    fun isModuleProtection(): Boolean {
        return isMaskAvail(0x40)
    }

    fun isLimitCurrentChanged(): Boolean {
        return isMaskChanged(0x1)
    }

    fun isModuleOffChanged(): Boolean {
        return isMaskChanged(0x2)
    }

    fun isFanFaultChanged(): Boolean {
        return isMaskChanged(0x10)
    }

    fun isAcCurrentFaultChanged(): Boolean {
        return isMaskChanged(0x20)
    }

    fun isModuleProtectionChanged(): Boolean {
        return isMaskChanged(0x40)
    }

    fun isMaskAvail(moduleFaultMask: Int): Boolean {
        // With a multi-bit mask every bit must be set, e.g. mask 0x3 on value 0x1 gives false.
        return (currentValue and moduleFaultMask) == moduleFaultMask
    }

    fun isMaskChanged(moduleFaultMask: Int): Boolean {
        // Example with mask 0x2: lastValue 0x3 and currentValue 0x1 compare 0x0 against 0x2, so it
        // reports changed.
        return (currentValue and moduleFaultMask) != (moduleFaultMask and lastValue)
    }
}
