package com.galronix.lib.charger

import android.app.Application
import android.os.Looper
import com.clj.fastble.BleManager
import com.galronix.lib.ble.BLEManager
import com.galronix.lib.ble.BleNotFoundException
import com.galronix.lib.charger.extensions.programDevice
import com.galronix.lib.charger.protocol.ChargerProtocol
import com.galronix.lib.charger.protocol.PacketProtocols
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.time.Duration

/**
 * The BLE link as App sets it up, against the simulated devices of stubs/devices.properties.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ChargerLinkTest {

    @Before
    fun setUp() {
        ChargerProtocol.ENDIAN_TYPE = 1
        BleManager.getInstance().init(RuntimeEnvironment.getApplication())
        BleManager.getInstance().enableBluetooth()
        BleManager.getInstance().enableLog(true).setReConnectCount(1, 5000).setSplitWriteNum(200)
            .setConnectOverTime(10000).setOperateTimeout(5000)
        PacketProtocols.initProtocols()
    }

    @After
    fun tearDown() {
        ChargerService.disconnectBLE()
        idle(1000)
    }

    private fun idle(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    private fun <T> Deferred<T>.get(): T {
        var waited = 0
        while (!isCompleted && waited < 30000) {
            idle(50)
            Thread.sleep(5) // the link's teardown also runs on background threads
            waited += 50
        }
        return getCompleted()
    }

    private fun <T> Flow<T>.firstOnMain(predicate: (T) -> Boolean = { true }) =
        GlobalScope.async(Dispatchers.Main) { first { predicate(it) } }

    /** Scans for the name and connects; returns the device the link hands to ChargerDeviceManager. */
    private fun connect(name: String): ChargerDevice {
        val bleDevice = BLEManager.scanBLE(name).get()
        val device = ChargerDeviceManager.subscribeCurrentDevice().firstOnMain { it.channel.bleDevice().name == name }
        assertTrue(ChargerService.connectBLE(bleDevice).get())
        return device.get()
    }

    @Test
    fun fullChargerAnswersTheSyncWithItsConfigurationStatusAndBatteries() {
        val device = connect("EAVCHG00042")
        assertEquals((2L shl 24) or 42L, device.chargerId)
        assertEquals("1.2.3", device.subscribeChargerConfiguration().firstOnMain { it.firmwareVersion() != null }.get().firmwareVersion())
        val status = device.subscribeChargerStatus().firstOnMain().get()
        assertEquals(545, status.chargerVoltage)
        assertEquals(300, status.chargerCurrent)
        val fault = device.subscribeChargerSystemFault().firstOnMain { it.currentVaule != 0 }.get()
        assertTrue(fault.isChargerModule1CommFault)
        assertFalse(fault.isChargerModule2CommFault)
        val channel = device.subscribeChargerChannel(0).firstOnMain { it.getChannelBatteryId() != null }.get()
        assertEquals("BAT00000000001", channel.getChannelBatteryId())
        assertEquals(52800, channel.voltage)
        assertEquals(4061, channel.cell1Voltage)
        assertEquals(544, device.subscribeChargerModuleStatus().firstOnMain().get().chargerModule1.outputVoltage)
    }

    @Test
    fun lowCostChargerReportsItsStateAndThreeModules() {
        val device = connect("EAVLCH00043")
        val modules = device.subscribeChargerModuleStatus().firstOnMain().get()
        assertEquals(1, modules.chargerStatus)
        assertEquals(546, modules.chargerModule3.outputVoltage)
        assertEquals(120, modules.chargerCurrent)
    }

    @Test
    fun generatorReportsItsFaultsAndInterfaces() {
        val device = connect("EAVGHG00044")
        val fault = device.subscribeGeneratorSystemFault().firstOnMain { it.currentVaule != 0 }.get()
        assertTrue(fault.isAOutPutOpen)
        assertTrue(fault.isANoLoadCurrentAbnormal)
        assertFalse(fault.isAOutPutLowVoltage)
        assertEquals(538, device.generatorChargerModule1.outputVoltage)
    }

    @Test(expected = BleNotFoundException::class)
    fun aNameNoDeviceHasIsNotFound() {
        BLEManager.scanBLE("EAVCHG99999").get()
    }

    @Test
    fun programmedTypeAndSerialReachTheDevice() {
        val device = connect("EAVCHG00042")
        val done = GlobalScope.async(Dispatchers.Main) { device.programDevice(2, 77) }
        done.get()
        val renamed = ChargerDeviceManager.subscribeCurrentDevice().firstOnMain { it.chargerId == (2L shl 24) or 77L }
        assertEquals(77L, renamed.get().chargerId and 0xFFFFFF)
    }

    @Test
    fun closingTheLinkEndsCloseFutureAndReportsDisconnected() {
        connect("EAVCHG00042")
        val close = ChargerService.closeFuture()
        val disconnected = ChargerService.whenBLEConnectChanged().firstOnMain { !it }
        ChargerService.disconnectBLE()
        assertTrue(close.get())
        assertFalse(disconnected.get())
    }
}
