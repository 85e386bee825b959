/*
 * Models one charger reached over a BLE channel: it unpacks the charger type and serial number
 * from the packed id, keeps the latest state reported by incoming packets, and republishes changes
 * to subscribers as Flows over conflated broadcast channels. Incoming packets enter through
 * acceptPacket. It branches on the packet type, updates plain fields and the nested channel,
 * module and fault objects, and offers the affected broadcast channels. Every packet then goes to
 * a keep-alive helper, whose callbacks flip the connection flag. A flag records whether a battery
 * message came between two module status messages, and when none did the battery channel objects
 * are replaced. Outgoing packets go through the BLE channel's pipeline, and the write methods
 * differ in whether they wait for an acknowledgement.
 */
package com.galronix.lib.charger

import android.util.Log
import com.galronix.app.sdk_util.log.Logger
import com.galronix.lib.ble.protocol.BaseBLEChannel
import com.galronix.lib.charger.handler.ackDeferred
import com.galronix.lib.charger.handler.subscribeReceiverPacket
import com.galronix.lib.charger.protocol.AckPacket
import com.galronix.lib.charger.protocol.BasePacket
import com.galronix.lib.charger.protocol.p0.charge.AH29BatteryStatusMessage
import com.galronix.lib.charger.protocol.p0.charge.BatteryStatusMessage
import com.galronix.lib.charger.protocol.p0.charge.ChargerConfiguration
import com.galronix.lib.charger.protocol.p0.charge.ChargerModuleStatusMessage
import com.galronix.lib.charger.protocol.p0.charge.ChargerModuleStatusMessageLowCost
import com.galronix.lib.charger.protocol.p0.charge.ChargerStatusMessage
import com.galronix.lib.charger.protocol.p0.charge.GeneratorStatusMessage
import com.galronix.lib.charger.util.KeepActiveUtil
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.ConflatedBroadcastChannel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.consumeAsFlow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.flatMapLatest

/**
 *
 *Description:充电器
 */


class ChargerDevice(val chargerId: Long, val channel: BaseBLEChannel) :
    CoroutineScope by CoroutineScope(Dispatchers.Main) {

    /**
     * Used only as the tag of the android Log calls in acceptPacket; the Logger calls pass no tag.
     */
    val TAG = "ChargerDevice"

    companion object {
        /**
         * Zero-pads to at least five digits, so serial 42 gives "00042"; longer serials are
         * printed in full.
         */
        fun getSerialNumberStr(chargerId: Long) = getSerialNumber(chargerId).let {
            String.format("%05d", it)
        }


        /**
         * Packs the type into bits 24 to 31 and the serial into the low 24 bits, e.g. type 2 and
         * serial 12345 give 33554432 + 12345 = 33566777; serial bits above 24 are dropped by the
         * mask.
         */
        fun generateChargerId(chargerType: Int, serialNumber: Int): Long {
            return (chargerType shl 24) + (serialNumber and 0x00FFFFFF).toLong()
        }

        /**
         * 获取充电器类型
         */
        fun getChargerType(chargerId: Long): Int {
            // Takes the top byte of the id's low 32 bits, and ushr keeps it positive: 33566777
            // gives 2, and a top byte of 0x80 gives 128 rather than -128.
            return (chargerId.toInt() and (0xFF000000L.toInt())).ushr(24)
        }

        fun getSerialNumber(chargerId: Long): Int {
            // Keeps the low 24 bits, so 33566777 gives 12345.
            return (chargerId.toInt()) and 0x00FFFFFF
        }
    }

    val chargerType
        get() = getChargerType(chargerId)

    val chargerTypeString: String
        get() {
            // Codes not listed are shown in hex, e.g. 32 becomes "UnknowType:20".
            return when (chargerType) {
                1 -> "JM-C1-2500"
                2 -> "JM-C1-5000"
                3 -> "发电机"
                4 -> "JM-C2-3000"
                8 -> "JM-C3-7000"
                16 -> "JM-C3-8500"
                else -> "UnknowType:${chargerType.toString(16)}"
            }
        }

    val serialNumber
        get() = getSerialNumber(chargerId)

    val serialNumberStr: String
        get() = String.format("%05d", serialNumber)

    /**
     * generateMessageNumber masks the counter to 0..255, so the 257th call returns 0 again, and
     * results stay in that range even after the Int counter wraps negative.
     */
    private val messageNumber = AtomicInteger(0)

    //最新的消息序号
    fun generateMessageNumber() = messageNumber.getAndIncrement().and(0xFF)

    /****************设备配置参数*****************************/
    var firmwareMajor: Int? = null
    var firmwareMinor: Int? = null
    var firmwareMicro: Int? = null
    var protocolNumber: Int? = null
    var setting: Int? = null
    var numberOfChargerModule: Int? = null
    var maxNumberOfConnectBatteries: Int? = null
    var chargeMode: Int? = null

    var battery: Int? = null
    var temperature: Int? = null

    /****************设备配置参数结束*****************************/

    //充电源
    var powerSource: Int? = null

    //充电器电压
    var chargerVoltage: Int? = null

    //充电电流
    var chargerCurrent: Int? = null

    /****四个充电接口的状态*****/
    //充电模块状态，低4位，第1个充电模块状态，前四位是第二个充电模块状态
    var chargerModuleStatus: Int? = null


    /**
     * Overwritten from every packet passed to acceptPacket, whatever its type.
     */
    var timestamp:Long = 0

    /**
     * Set only by low-cost module status messages.
     */
    var chargerStatus:Int? = null

    //每4位是一个接口的状态，有电池就是2，无电池就是0，低位在前面
    var batteryChargingSummary: Int? = null

    /**
     * Set to true by either battery message type and back to false by either module status message
     * type, so on each module status message it tells whether a battery message arrived since the
     * previous one.
     */
    private var isBatteryMessageSend = false



    /*****充电器故障*****/
    var chargerSystemFault: ChargerSystemFault = ChargerSystemFault()

    /*****充电模块 BEGIN */

    var chargerModuleLowCost1: ChargerModule =
        ChargerModule(chargerId = chargerId,index = 0)


    var chargerModuleLowCost2: ChargerModule =
        ChargerModule(chargerId = chargerId,index = 0)


    /**
     * Indices 0, 1 and 2 match the positions in a module status packet's module list that
     * acceptPacket copies into chargerModule1, chargerModule2 and chargerModule3.
     */
    var chargerModule1: ChargerModule =
        ChargerModule(chargerId = chargerId,index = 0)

    var chargerModule2: ChargerModule =
        ChargerModule(chargerId = chargerId, index = 1)

    var chargerModule3: ChargerModule =
        ChargerModule(chargerId = chargerId, index = 2)

    /*****充电模块 END */


    /***充电接口信息 BEGIN*****/
    var chargerChannel1 = ChargerChannel(chargerId = chargerId, chargerDevice = this)
    /**
     * chargerChannel1 to chargerChannel4 are var because module status handling swaps in new
     * instances, so a reference taken earlier, e.g. from getBatteryChannel, may no longer be the
     * one being updated; the broadcast channels below carry each new instance.
     */
    var chargerChannel2 = ChargerChannel(chargerId = chargerId, chargerDevice = this)
    var chargerChannel3 = ChargerChannel(chargerId = chargerId, chargerDevice = this)
    var chargerChannel4 = ChargerChannel(chargerId = chargerId, chargerDevice = this)

    /***充电接口信息 END*****/




    /****发电接口信息 BEGIN *****/

    var generatorSystemFault: GeneratorSystemFault = GeneratorSystemFault()

    /**
     * Filled from generator status messages, whose interfaceIndex values 1 and 2 select module 1
     * and module 2.
     */
    var generatorChargerModule1: GeneratorChargerModule = GeneratorChargerModule(chargerId = chargerId, index = 0)
    var generatorChargerModule2: GeneratorChargerModule = GeneratorChargerModule(chargerId = chargerId, index = 1)

    /****发电接口信息 END *****/


    /****订阅队列************/
    private val chargerSystemFaultChannel =
        ConflatedBroadcastChannel(chargerSystemFault)

    /**
     * Being conflated, each new subscription first receives the current value and afterwards only
     * the most recent one offered, so slow collectors skip intermediate states.
     */
    private val generatorSystemFaultChannel =
        ConflatedBroadcastChannel(generatorSystemFault)


    /**
     * Seeded with the initial channel objects, so a subscriber gets the current channel object at
     * once even before any packet.
     */
    private val chargerChannel1Channel = ConflatedBroadcastChannel(chargerChannel1)
    private val chargerChannel2Channel = ConflatedBroadcastChannel(chargerChannel2)
    private val chargerChannel3Channel = ConflatedBroadcastChannel(chargerChannel3)
    private val chargerChannel4Channel = ConflatedBroadcastChannel(chargerChannel4)

    /**
     * These three carry the device itself and start empty, so subscribers get nothing until the
     * matching packet type first arrives and then read the current fields from the device.
     */
    private val chargerConfigurationChannel = ConflatedBroadcastChannel<ChargerDevice>()
    private val chargerStatusChannel = ConflatedBroadcastChannel<ChargerDevice>()
    private val chargerModuleStatusChannel = ConflatedBroadcastChannel<ChargerDevice>()

    private val chargerModuleStatusLowCostChannel = ConflatedBroadcastChannel<ChargerDevice>()


    /**
     * Holds the latest connection state, starting at false.
     */
    private val connectChannel = ConflatedBroadcastChannel(false)


    /**
     * The first argument works out to 6000; the listener turns the helper's active and inactive
     * callbacks into onConnect and onDisconnect, and the device is passed as the coroutine scope.
     */
    private val connectUtil =
        KeepActiveUtil(5 * 1000 + 1000, object : KeepActiveUtil.KeepActiveListener {
            override fun onActive() {
                onConnect()
            }

            override fun onDeactive() {
                onDisconnect()
            }
        }, this)

    /**
     * Lets onConnect and onDisconnect publish only real transitions; repeated calls in the same
     * direction do nothing.
     */
    private var connected = AtomicBoolean(false)

    /**
     * Clears the configuration and status numbers only; timestamp, chargerStatus, fault objects,
     * modules, channel objects and the battery-message flag keep their values.
     */
    fun reset() {
        firmwareMajor = null
        firmwareMinor = null
        firmwareMicro = null
        protocolNumber = null
        setting = null
        numberOfChargerModule = null
        maxNumberOfConnectBatteries = null
        chargeMode = null
        battery = null
        temperature = null
        powerSource = null
        chargerVoltage = null
        chargerCurrent = null
        chargerModuleStatus = null
        batteryChargingSummary = null
    }

    /**
     * Only the packet types listed below change state; any other BasePacket still updates the
     * timestamp and refreshes the keep-alive.
     */
    fun acceptPacket(packet: BasePacket) {

        timestamp = packet.timestamp

        when (packet) {
            is ChargerConfiguration -> {
                firmwareMajor = packet.major
                firmwareMinor = packet.minor
                firmwareMicro = packet.micro
                protocolNumber = packet.protocolNumber
                setting = packet.setting
                numberOfChargerModule = packet.numberOfChargeModule
                maxNumberOfConnectBatteries = packet.maxNumberConnectBatteries
                chargeMode = packet.chargeMode
                battery = packet.battery
                temperature = packet.temperature
                // Offered on every configuration packet, even when nothing changed.
                chargerConfigurationChannel.offer(this)
            }

            is ChargerStatusMessage -> {
                powerSource = packet.powerSource
                chargeMode = packet.chargeMode
                temperature = packet.temperature
                chargerVoltage = packet.chargeVoltage
                chargerCurrent = packet.chargeCurrent


                // The fault object is compared and offered only when its value changes, so
                // repeated identical faults reach no subscriber.
                if (chargerSystemFault.currentValue != packet.chargerSystemFault.toInt()) {
                    chargerSystemFault.currentValue = packet.chargerSystemFault.toInt()
                    chargerSystemFaultChannel.offer(chargerSystemFault)
                }

                // The low nibble goes to module 1 and the high nibble to module 2, e.g. 0x21 sets
                // module 1 to 1 and module 2 to 2.
                chargerModuleStatus = packet.chargeModuleStatusByte
                //两路充电器的状态设置
                chargerModule1.moduleStatus = packet.chargeModuleStatusByte and 0x0F
                chargerModule2.moduleStatus = (packet.chargeModuleStatusByte and 0xF0) shr 4

                //电池模块状态
                batteryChargingSummary = packet.batteryChargingSummary

                //四路充电接口
                val oldChannelStatus1: Int = chargerChannel1.channelStatus
                // Old statuses are saved before overwriting so that, further down, only channels
                // whose nibble actually changed are re-offered.
                val oldChannelStatus2: Int = chargerChannel2.channelStatus
                val oldChannelStatus3: Int = chargerChannel3.channelStatus
                val oldChannelStatus4: Int = chargerChannel4.channelStatus

                // One nibble per channel, lowest first: a summary of 0x0202 gives channel 1 status
                // 2, channel 2 status 0, channel 3 status 2 and channel 4 status 0.
                chargerChannel1.channelStatus = packet.batteryChargingSummary and 0x0F
                chargerChannel2.channelStatus =
                    (packet.batteryChargingSummary and 0xF0) shr 4
                chargerChannel3.channelStatus =
                    (packet.batteryChargingSummary and 0xF00) shr 8
                chargerChannel4.channelStatus =
                    (packet.batteryChargingSummary and 0xF000) shr 12

                // Unlike the per-channel channels, these two are offered on every status message.
                chargerStatusChannel.offer(this)
                chargerModuleStatusChannel.offer(this)

                if (oldChannelStatus1 != chargerChannel1.channelStatus) {
                    chargerChannel1Channel.offer(chargerChannel1)
                }
                if (oldChannelStatus2 != chargerChannel2.channelStatus) {
                    chargerChannel2Channel.offer(chargerChannel2)
                }
                if (oldChannelStatus3 != chargerChannel3.channelStatus) {
                    chargerChannel3Channel.offer(chargerChannel3)
                }
                if (oldChannelStatus4 != chargerChannel4.channelStatus) {
                    chargerChannel4Channel.offer(chargerChannel4)
                }
                // Voltage and current are logged divided by 10.
                Logger.e("ChargerStatus= ${packet.chargeVoltage.toFloat()/10},${packet.chargeCurrent.toFloat()/10}")
            }

            is ChargerModuleStatusMessageLowCost -> {

                //在此设置低成本充电器工作状态，此时通道状态只有有和没有
                chargerStatus = packet.chargerStatus

                // For type 4 only, a fresh channel 1 with status 0 replaces the old one when no
                // battery message came since the last module status message, showing an empty
                // port.
                if(isBatteryMessageSend == false && getChargerType(chargerId) == 0x04) {
                    chargerChannel1 = ChargerChannel(chargerId = chargerId, chargerDevice = this)
                    chargerChannel1.channelStatus = 0
                    chargerChannel1Channel.offer(chargerChannel1)

                }

                // The charge current becomes the sum of all modules' output currents; a null
                // module list throws here through the non-null assertion before any module is
                // updated.
                chargerCurrent = packet.chargerModuleInformations!!.sumOf { it.outputCurrent }
                Log.e(TAG,"进到ChargerModuleStatusMessageLowcost里了")

                // Only the first three list entries are copied; further entries are ignored and a
                // shorter list leaves the remaining modules untouched.
                for(i in packet.chargerModuleInformations!!.indices){
                    when(i){
                        0-> chargerModule1.apply(packet.chargerModuleInformations!![0])
                        1-> chargerModule2.apply(packet.chargerModuleInformations!![1])
                        2-> chargerModule3.apply(packet.chargerModuleInformations!![2])
                    }
                }

                // Clearing the flag means the next module status message replaces channels unless
                // a battery message comes first.
                isBatteryMessageSend = false

                chargerModuleStatusChannel.offer(this)


            }
            is ChargerModuleStatusMessage -> {

                // If no battery message arrived since the previous module status message, all four
                // channel objects are replaced with fresh ones and offered, which drops their
                // battery details. subscribeSmartBatteryFault() moves on to the new instances.
                if(isBatteryMessageSend == false) {
                    chargerChannel1 = ChargerChannel(chargerId = chargerId, chargerDevice = this)
                    chargerChannel1Channel.offer(chargerChannel1)

                    chargerChannel2 = ChargerChannel(chargerId = chargerId, chargerDevice = this)
                    chargerChannel2Channel.offer(chargerChannel2)

                    chargerChannel3 = ChargerChannel(chargerId = chargerId, chargerDevice = this)
                    chargerChannel3Channel.offer(chargerChannel3)

                    chargerChannel4 = ChargerChannel(chargerId = chargerId, chargerDevice = this)
                    chargerChannel4Channel.offer(chargerChannel4)

                }

                Log.e(TAG,"进到ChargerModuleStatusMessage里了")

                // Same copying rule as the low-cost branch: at most three entries, and a null list
                // throws.
                for(i in packet.chargerModuleInformations!!.indices){
                    when(i){
                        0-> chargerModule1.apply(packet.chargerModuleInformations!![0])
                        1-> chargerModule2.apply(packet.chargerModuleInformations!![1])
                        2-> chargerModule3.apply(packet.chargerModuleInformations!![2])
                    }
                }

                // Resets the battery-message flag for the next module status message.
                isBatteryMessageSend = false

                chargerModuleStatusChannel.offer(this)
            }

            is AH29BatteryStatusMessage -> {

                // Set before the index check, so even an index outside 0..3 counts as a battery
                // message.
                isBatteryMessageSend = true

                // Indices are zero-based; any other index updates no channel.
                when (packet.index) {
                    0 -> {
                        chargerChannel1.apply29(packet)
                        chargerChannel1Channel.offer(chargerChannel1)
                        Logger.e("AH29BatteryStatusMessage= 1")
                    }
                    1 -> {
                        chargerChannel2.apply29(packet)
                        chargerChannel2Channel.offer(chargerChannel2)
                        Logger.e("AH29BatteryStatusMessage= 2")
                    }
                    2 -> {
                        chargerChannel3.apply29(packet)
                        chargerChannel3Channel.offer(chargerChannel3)
                        Logger.e("AH29BatteryStatusMessage= 3")
                    }
                    3 -> {
                        chargerChannel4.apply29(packet)
                        chargerChannel4Channel.offer(chargerChannel4)
                        Logger.e("AH29BatteryStatusMessage= 4")

                    }
                }
            }

            is BatteryStatusMessage -> {

                isBatteryMessageSend = true

                // For type 4 channel 1 is forced to status 2 and given the packet whatever its
                // index; with index 0 the branch below then applies and offers it to channel 1 a
                // second time.
                if(getChargerType(chargerId) == 0x04) {
                    chargerChannel1.channelStatus = 2
                    chargerChannel1.apply(packet)
                    chargerChannel1Channel.offer(chargerChannel1)
                }

                when (packet.index) {
                    0 -> {
                        chargerChannel1.apply(packet)
                        chargerChannel1Channel.offer(chargerChannel1)
                    }
                    1 -> {
                        chargerChannel2.apply(packet)
                        chargerChannel2Channel.offer(chargerChannel2)

                    }
                    2 -> {
                        chargerChannel3.apply(packet)
                        chargerChannel3Channel.offer(chargerChannel3)

                    }
                    3 -> {
                        chargerChannel4.apply(packet)
                        chargerChannel4Channel.offer(chargerChannel4)
                    }
                }

                // Battery voltage and current are logged divided by 1000.
                Logger.e("BatteryStatus= ${ChargerChannel.getChannelBatteryId(packet.id)},${packet.voltage.toFloat()/1000},${packet.current.toFloat()/1000},${packet.soc}")


            }

            is GeneratorStatusMessage -> {

                // Both modules are reset first, so a module missing from the packet, or a null
                // module list, leaves that module in its reset state.
                generatorChargerModule1.reset()
                generatorChargerModule2.reset()

                packet.chargerModuleInformations?.forEach {
                    // Interface numbers here are one-based, unlike the zero-based battery indices;
                    // each module takes the battery id of the matching charger channel.
                    when (it.interfaceIndex) {
                        1 -> {
                            generatorChargerModule1.apply(it)
                            generatorChargerModule1.id = chargerChannel1.getChannelBatteryId()
                        }
                        2 -> {
                            generatorChargerModule2.apply(it)
                            generatorChargerModule2.id = chargerChannel2.getChannelBatteryId()
                        }
                    }
                }


                // Offered only when the generator fault value changes.
                if (generatorSystemFault.currentValue != packet.fault) {
                    generatorSystemFault.currentValue = packet.fault
                    generatorSystemFaultChannel.offer(generatorSystemFault)
                }

                // Generator updates reuse the module status channel, so its subscribers are
                // notified by both packet families.
                chargerModuleStatusChannel.offer(this)


            }
        }

        // Runs for every accepted packet, which is how incoming traffic keeps the device marked as
        // connected.
        connectUtil.keepActive()
    }

    fun firmwareVersion(): String? {
        // Returns null only when the major number is missing; a missing minor or micro is printed
        // as "null", otherwise e.g. "1.2.3".
        if (firmwareMajor == null) return null
        return "${firmwareMajor}.${firmwareMinor}.${firmwareMicro}"
    }

    /**
     * Bit 0 means 110V and bit 1 means 220V, so powerSource 3 reports both; a null powerSource
     * returns false from both.
     */
    fun is110VConnect(): Boolean { return (powerSource ?: return false) and 0x01 == 1 }

    fun is220VConnect(): Boolean { return (powerSource ?: return false) and 0x02 == 2 }

    fun onConnect() {
        // compareAndSet makes only the false-to-true transition publish true.
        if (connected.compareAndSet(false, true)) {
            _onConnect()
        }
    }

    private fun _onConnect() {
        connectChannel.offer(true)
    }

    fun onDisconnect() {
        if (connected.compareAndSet(true, false)) {
            _onDisconnect()
        }
    }

    private fun _onDisconnect() {
        connectChannel.offer(false)
    }

    /**
     * Each call opens a new subscription; consumeAsFlow allows one collection, and cancelling that
     * collection cancels the subscription.
     */
    fun subscribeChargerSystemFault(): Flow<ChargerSystemFault> =
        chargerSystemFaultChannel.openSubscription().consumeAsFlow()

    fun subscribeGeneratorSystemFault(): Flow<GeneratorSystemFault> =
        generatorSystemFaultChannel.openSubscription().consumeAsFlow()

    /**
     * Indices 0 to 3 select channels 1 to 4; anything else throws IllegalArgumentException, here
     * and in the other index-based methods.
     */
    fun subscribeChargerChannel(channelIndex: Int): Flow<ChargerChannel> {
        return when (channelIndex) {
            0 -> chargerChannel1Channel.openSubscription().consumeAsFlow()
            1 -> chargerChannel2Channel.openSubscription().consumeAsFlow()
            2 -> chargerChannel3Channel.openSubscription().consumeAsFlow()
            3 -> chargerChannel4Channel.openSubscription().consumeAsFlow()
            else -> throw IllegalArgumentException("error channel index :$channelIndex")
        }
    }


    /**
     * Follows the channel object, which a module status message may replace, so faults of a
     * battery put in later still arrive.
     */
    fun subscribeSmartBatteryFault(channelIndex: Int): Flow<SmartBatteryFault> {
        // Repeated emissions that are equal to the previous one are skipped, and flatMapLatest
        // cancels the fault flow of the previous channel object once a new one arrives.
        return when(channelIndex){

            0-> chargerChannel1Channel.openSubscription().consumeAsFlow()
            1-> chargerChannel2Channel.openSubscription().consumeAsFlow()

            2-> chargerChannel3Channel.openSubscription().consumeAsFlow()

            3-> chargerChannel4Channel.openSubscription().consumeAsFlow()

            else -> throw IllegalArgumentException("error channel index :$channelIndex"
            )
        }.distinctUntilChanged().flatMapLatest { it.whenBatteryFaultChanged() }
    }

    fun subscribeChargerConfiguration(): Flow<ChargerDevice> =
        chargerConfigurationChannel.openSubscription().consumeAsFlow()


    fun subscribeChargerStatus(): Flow<ChargerDevice> =
        chargerStatusChannel.openSubscription().consumeAsFlow()

    fun subscribeChargerModuleStatus(): Flow<ChargerDevice> =
        chargerModuleStatusChannel.openSubscription().consumeAsFlow()


    fun subscribeChargerModule1Fault(): Flow<ChargerModuleFaultInfo> {
        // chargerModule1 and chargerModule2 are never reassigned in this class, so these flows
        // stay tied to the objects acceptPacket updates.
        return chargerModule1.whenFaultChanged()
    }

    fun subscribeChargerModule2Fault(): Flow<ChargerModuleFaultInfo> {
        return chargerModule2.whenFaultChanged()
    }


    /**
     * 可取消的写入方法
     */
    suspend fun writePacket(packet: BasePacket): AckPacket? {
        // The write result promise is handed to the pipeline but not awaited; only the
        // acknowledgement decides the return value.
        val promise = CompletableDeferred<Boolean>()
        channel.pipeline().handleWrite(packet, promise)
        // Returns null at once when the packet has no acknowledgement deferred; otherwise it
        // suspends until the acknowledgement arrives.
        return packet.ackDeferred()?.await()
    }

    fun writeNoAckPacket(packet: BasePacket): CompletableDeferred<Boolean> {
        // Hands the caller the same promise given to the pipeline's handleWrite, leaving it to the
        // caller to await the write result.
        val promise = CompletableDeferred<Boolean>()
        channel.pipeline().handleWrite(packet, promise)
        return promise
    }

    /**
     * 写入并返回内容
     */
    suspend fun writePacketWaitResponse(packet: BasePacket): Flow<BasePacket> {
        val promise = CompletableDeferred<Boolean>()
        channel.pipeline().handleWrite(packet, promise)
        val ackPacket = packet.ackDeferred()
        // The receive flow is taken before waiting for the acknowledgement and returned only after
        // it, or at once when the packet has no acknowledgement deferred.
        val flow = subscribeReceiverPacket()
        ackPacket?.await()
        return flow
    }

    fun getBatteryChannel(channelIndex: Int): ChargerChannel {
        // Returns whichever instance is current now; a later module status message may replace it.
        return when (channelIndex) {
            0 -> chargerChannel1
            1 -> chargerChannel2
            2 -> chargerChannel3
            3 -> chargerChannel4
            else -> throw IllegalArgumentException("error channel index :$channelIndex")
        }
    }

}
