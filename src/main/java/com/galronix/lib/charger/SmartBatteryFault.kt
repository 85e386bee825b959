/*
 * Tracks one battery's fault word for a charger id and channel index. Assigning a different word
 * to currentValue moves the old one into lastValue. Each flag tests its bits in currentValue
 * through isMaskAvail, and each *Changed flag checks the same bits across both words through
 * isMaskChanged. The discharge-low-voltage flags use the two-bit mask 48 instead of a single bit.
 */
package com.galronix.lib.charger

class SmartBatteryFault(
    val chargerId: Long,
    val channelIndex: Int,
    val batteryId: ByteArray
) {

    var lastValue: Int = 0

    var currentValue: Int = 0
        set(value) {
            // Repeating the same word is ignored, so lastValue keeps the word from before the last
            // real change.
            if (field != value) {
                lastValue = field
                field = value
            }
        }

    // 电池组故障指示

    /**
     * 单体不平衡
     */
    val isCellImbalance: Boolean
        get() = isMaskAvail(1 shl 0)

    /**
     * 循环寿命结束
     */
    val isLifecycleEnd: Boolean
        get() = isMaskAvail(1 shl 1)

    /**
     * 放电温度过高
     */
    val isDischargeOverTemperature: Boolean
        get() = isMaskAvail(1 shl 2)

    /**
     * 放电温度过低
     */
    val isDischargeLowTemperature: Boolean
        get() = isMaskAvail(1 shl 3)

    /**
     * 放电电流过大
     */
    val isDischargeOverCurrent: Boolean
        get() = isMaskAvail(1 shl 6)

    /**
     * 放电电压过低（第4、5位）
     */
    val isDischargeLowVoltage: Boolean
        get() = isMaskAvail(48)

    /**
     * 充电温度过高
     */
    val isChargeOverTemperature: Boolean
        get() = isMaskAvail(1 shl 7)

    /**
     * 充电温度过低
     */
    val isChargeLowTemperature: Boolean
        get() = isMaskAvail(1 shl 8)

    /**
     * 充电电压过高
     */
    val isChargeOverVoltage: Boolean
        get() = isMaskAvail(1 shl 9)

    /**
     * 充电电流过大
     */
    val isChargeOverCurrent: Boolean
        get() = isMaskAvail(1 shl 10)

    /**
     * 满充状态标志位
     */
    val isFullyCharge: Boolean
        get() = isMaskAvail(1 shl 11)

    /**
     * 单体不平衡
     */
    val isCellImbalanceChanged: Boolean
        get() = isMaskChanged(1 shl 0)

    /**
     * 循环寿命结束
     */
    val isLifecycleEndChanged: Boolean
        get() = isMaskChanged(1 shl 1)

    /**
     * 放电温度过高
     */
    val isDischargeOverTemperatureChanged: Boolean
        get() = isMaskChanged(1 shl 2)

    /**
     * 放电温度过低
     */
    val isDischargeLowTemperatureChanged: Boolean
        get() = isMaskChanged(1 shl 3)

    /**
     * 放电电压过低（第4、5位）
     */
    val isDischargeLowVoltageChanged: Boolean
        get() = isMaskChanged(48)

    /**
     * 充电温度过高
     */
    val isChargeOverTemperatureChanged: Boolean
        get() = isMaskChanged(1 shl 7)

    /**
     * 充电温度过低
     */
    val isChargeLowTemperatureChanged: Boolean
        get() = isMaskChanged(1 shl 8)

    /**
     * 充电电压过高
     */
    val isChargeOverVoltageChanged: Boolean
        get() = isMaskChanged(1 shl 9)

    /**
     * 充电电流过大
     */
    val isChargeOverCurrentChanged: Boolean
        get() = isMaskChanged(1 shl 10)

    /**
     * 满充状态标志位
     */
    val isFullyChargeChanged: Boolean
        get() = isMaskChanged(1 shl 11)


    /**
     * The XOR of the two masked words is non-zero when any bit under the mask differs. With mask
     * 48, a move from 0x10 to 0x20 reports a change, even though isDischargeLowVoltage is false
     * both before and after.
     */
    fun isMaskChanged(mask: Int): Boolean {
        return (lastValue and mask) xor (mask and currentValue) != 0
    }

    /**
     * With mask 48 both bit 4 and bit 5 must be set: 0x30 gives true, while 0x10 or 0x20 alone
     * gives false.
     */
    fun isMaskAvail(mask: Int): Boolean {
        return currentValue and mask == mask
    }
}
