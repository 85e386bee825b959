/*
 * Decodes a generator system fault word into one Boolean per fault bit and tracks which bits
 * changed. Callers assign the raw word to currentValue. The setter moves the previous word into
 * lastValue. Each fault property then tests its bit with isMaskAvail, and each *Changed property
 * compares the same bit across both words through maskChanged. Bits 14, 19, 22, 23 and 31 have no
 * property, and reading any property has no side effects.
 */
package com.galronix.lib.charger

/**
 * 发电系统故障
 */
class GeneratorSystemFault {

    /**
     * Previous distinct value of currentValue. It starts at 0, so after the first non-zero
     * assignment every set bit reads as changed.
     */
    var lastValue: Int = 0

    /**
     * The whole 32-bit word is stored, including bits that no property reads. If only bit 14
     * flips, the setter still moves the old word into lastValue, so every *Changed flag then reads
     * false.
     */
    var currentValue: Int = 0
        set(value) {
            // An identical assignment is ignored, so lastValue keeps the value from before the
            // last real change. The *Changed flags therefore stay true until a different value
            // arrives.
            if (field != value) {
                // lastValue has to be saved before field is overwritten; in the other order both
                // would hold the new word.
                lastValue = field
                field = value
            }
        }

    /**
     * Masks 1 shl 0 to 1 shl 3 cover the A-prefixed flags, and 1 shl 4 to 1 shl 7 cover the
     * B-prefixed ones in the same order.
     */
    val isAOutPutOpen: Boolean
        get() = isMaskAvail(1 shl 0)

    val isAOutPutLowVoltage: Boolean
        get() = isMaskAvail(1 shl 1)

    val isAOutPutHighVoltage: Boolean
        get() = isMaskAvail(1 shl 2)

    val isANoLoadCurrentAbnormal: Boolean
        get() = isMaskAvail(1 shl 3)

    val isBOutPutOpen: Boolean
        get() = isMaskAvail(1 shl 4)

    val isBOutPutLowVoltage: Boolean
        get() = isMaskAvail(1 shl 5)

    val isBOutPutHighVoltage: Boolean
        get() = isMaskAvail(1 shl 6)

    val isBNoLoadCurrentAbnormal: Boolean
        get() = isMaskAvail(1 shl 7)

    /**
     * A路短路
     */
    val isAShortCircuit: Boolean
        get() = isMaskAvail(1 shl 8)

    //控制器高温
    val isControllerHighTemperature: Boolean
        get() = isMaskAvail(1 shl 9)

    //副MCU通信异常
    val isSubMcuCommunicationAbnormal: Boolean
        get() = isMaskAvail(1 shl 10)

    /**
     * 启动最小转速
     */
    val isEngineLowSpeed: Boolean
        get() = isMaskAvail(1 shl 11)

    /**
     * EEPRom读错误
     */
    val isEEPRomReadError: Boolean
        get() = isMaskAvail(1 shl 12)

    /**
     * ID 数据 CHECK 错误
     */
    val isIdDataCheckError: Boolean
        get() = isMaskAvail(1 shl 13)

    /**
     * B路短路
     */
    val isBShortCircuit: Boolean
        get() = isMaskAvail(1 shl 15)

    /**
     * 是否发动机需保养
     */
    val isEngineNeedsMaintenance: Boolean
        get() = isMaskAvail(1 shl 16)

    /**
     * 急停开关是否处于按下状态
     */
    val isEmergencySwitchPressed: Boolean
        get() = isMaskAvail(1 shl 17)

    /**
     * 充电满自动停机
     */
    val isChargeDoneAutoStop: Boolean
        get() = isMaskAvail(1 shl 18)

    /**
     * 停机电流大
     */
    val isCurrentAfterTurnedOff: Boolean
        get() = isMaskAvail(1 shl 20)

    /**
     * 停机故障(停机时有电流)
     */
    val isShutDownError: Boolean
        get() = isMaskAvail(1 shl 21)

    /**
     * 机油报警
     */
    val isOilAlarm: Boolean
        get() = isMaskAvail(1 shl 24)

    val isEngineTemperatureTooHigh: Boolean
        get() = isMaskAvail(1 shl 25)

    /**
     * 启动电流过大
     */
    val isExcessiveStartingCurrent: Boolean
        get() = isMaskAvail(1 shl 26)

    /**
     * 转速持续过高
     */
    val isEngineSpeedPersistentlyTooHigh: Boolean
        get() = isMaskAvail(1 shl 27)

    /**
     * 发电机相序和转速不匹配
     */
    val isMotorPhaseNotMatchSpeed: Boolean
        get() = isMaskAvail(1 shl 28)

    /**
     * 发电机断相
     */
    val isMotorOpenPhase: Boolean
        get() = isMaskAvail(1 shl 29)

    /**
     * 1 shl 30 is 0x40000000, the highest mask used here, so every mask in this class is a
     * positive Int.
     */
    val isCommunicationAbnormal: Boolean
        get() = isMaskAvail(1 shl 30)

    /**
     * Each *Changed flag compares one bit of lastValue and currentValue. It is true both when the
     * fault appears and when it clears.
     */
    val isAOutPutOpenChanged: Boolean
        get() = maskChanged(1 shl 0)

    val isAOutPutLowVoltageChanged: Boolean
        get() = maskChanged(1 shl 1)

    val isAOutPutHighVoltageChanged: Boolean
        get() = maskChanged(1 shl 2)

    val isANoLoadCurrentAbnormalChanged: Boolean
        get() = maskChanged(1 shl 3)

    val isBOutPutOpenChanged: Boolean
        get() = maskChanged(1 shl 4)

    val isBOutPutLowVoltageChanged: Boolean
        get() = maskChanged(1 shl 5)

    val isBOutPutHighVoltageChanged: Boolean
        get() = maskChanged(1 shl 6)

    val isBNoLoadCurrentAbnormalChanged: Boolean
        get() = maskChanged(1 shl 7)

    val isAShortCircuitChanged: Boolean
        get() = maskChanged(1 shl 8)

    val isControllerHighTemperatureChanged: Boolean
        get() = maskChanged(1 shl 9)

    val isSubMcuCommunicationAbnormalChanged: Boolean
        get() = maskChanged(1 shl 10)

    /**
     * 启动最小转速
     */
    val isEngineLowSpeedChanged: Boolean
        get() = maskChanged(1 shl 11)

    /**
     * EEPRom读错误
     */
    val isEEPRomReadErrorChanged: Boolean
        get() = maskChanged(1 shl 12)

    /**
     * ID 数据 CHECK 错误
     */
    val isIdDataCheckErrorChanged: Boolean
        get() = maskChanged(1 shl 13)

    /**
     * B路短路
     */
    val isBShortCircuitChanged: Boolean
        get() = maskChanged(1 shl 15)

    /**
     * 是否发动机需保养
     */
    val isEngineNeedsMaintenanceChanged: Boolean
        get() = maskChanged(1 shl 16)

    /**
     * 急停开关是否处于按下状态
     */
    val isEmergencySwitchPressedChanged: Boolean
        get() = maskChanged(1 shl 17)

    /**
     * 充电满自动停机
     */
    val isChargeDoneAutoStopChanged: Boolean
        get() = maskChanged(1 shl 18)

    /**
     * 停机电流大
     */
    val isCurrentAfterTurnedOffChanged: Boolean
        get() = maskChanged(1 shl 20)

    /**
     * 停机故障(停机时有电流)
     */
    val isShutDownErrorChanged: Boolean
        get() = maskChanged(1 shl 21)

    /**
     * 机油报警
     */
    val isOilAlarmChanged: Boolean
        get() = maskChanged(1 shl 24)

    val isEngineTemperatureTooHighChanged: Boolean
        get() = maskChanged(1 shl 25)

    /**
     * 启动电流过大
     */
    val isExcessiveStartingCurrentChanged: Boolean
        get() = maskChanged(1 shl 26)

    /**
     * 转速持续过高
     */
    val isEngineSpeedPersistentlyTooHighChanged: Boolean
        get() = maskChanged(1 shl 27)

    /**
     * 发电机相序和转速不匹配
     */
    val isMotorPhaseNotMatchSpeedChanged: Boolean
        get() = maskChanged(1 shl 28)

    /**
     * 发电机断相
     */
    val isMotorOpenPhaseChanged: Boolean
        get() = maskChanged(1 shl 29)

    val isCommunicationAbnormalChanged: Boolean
        get() = maskChanged(1 shl 30)


    /**
     * Infix and binds tighter than !=, so the two masked words are compared. For example,
     * lastValue 0x100 and currentValue 0 with mask 1 shl 8 compare 0 with 0x100. That makes
     * isAShortCircuitChanged true while isAShortCircuit is false, which is how a cleared fault
     * shows.
     */
    fun maskChanged(mask: Int): Boolean {
        return currentValue and mask != lastValue and mask
    }

    /**
     * All bits of mask must be set. With the single-bit masks above this is a plain bit test:
     * currentValue 0x20000 with mask 1 shl 17 gives 0x20000 == 0x20000, so
     * isEmergencySwitchPressed is true.
     */
    fun isMaskAvail(mask: Int): Boolean {
        return currentValue and mask == mask
    }
}
