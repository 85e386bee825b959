package com.galronix.lib.charger

import com.galronix.lib.ble.BLEManager
import com.galronix.lib.ble.BleNotFoundException
import com.galronix.lib.charger.extensions.programDevice
import com.galronix.lib.charger.extensions.requestChargeChannelStatus
import com.galronix.sc.app.AppTestSupport.firstOnMain
import com.galronix.sc.app.AppTestSupport.get
import com.galronix.sc.app.AppTestSupport.idle
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import com.galronix.sc.app.AppTest
import org.junit.Test

/**
 * The BLE link as App sets it up, against the simulated devices of stubs/devices.properties.
 */
class ChargerLinkTest : AppTest() {

    @After
    fun tearDown() {
        ChargerService.disconnectBLE()
        idle(1000)
    }

    /** Scans for the name and connects; returns the device the link hands to ChargerDeviceManager. */
    private fun connect(name: String): ChargerDevice {
        val bleDevice = BLEManager.scanBLE(name).get()
        // The device of an earlier run's link may still be the last one handed on: take this link's
        val device = ChargerDeviceManager.subscribeCurrentDevice().firstOnMain { it.channel.bleDevice() === bleDevice }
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
        val asked = GlobalScope.async(Dispatchers.Main) { device.requestChargeChannelStatus(2) }.get()
        assertEquals(2, asked.index)
        assertEquals(51900, asked.voltage)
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
