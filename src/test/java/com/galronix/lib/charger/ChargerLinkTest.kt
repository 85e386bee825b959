/*
 * Each test connects to a simulated device by its advertised name through connect, then checks
 * what the link publishes: the charger's id, configuration, status, faults, channels and modules,
 * a generator's faults, a newly programmed id, the link closing, Bluetooth being off, and how
 * often statuses are saved. Futures and flows are awaited through the shared helpers, which run
 * the main looper while waiting. tearDown drops the link, so the next test starts without one.
 */
package com.galronix.lib.charger

import com.clj.fastble.BleManager
import com.galronix.lib.ble.BLEManager
import com.galronix.lib.ble.BleNotFoundException
import com.galronix.lib.charger.component.charger.DBBgendService
import com.galronix.lib.charger.extensions.programDevice
import com.galronix.lib.charger.extensions.requestChargeChannelStatus
import com.galronix.sc.app.AppTestSupport.firstOnMain
import com.galronix.sc.app.AppTestSupport.get
import com.galronix.sc.app.AppTestSupport.idle
import com.galronix.sc.app.AppTestSupport.signIn
import com.galronix.sc.app.AppTestSupport.startServer
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import com.galronix.sc.app.AppTest
import org.junit.Test
import org.robolectric.RuntimeEnvironment

/**
 * The BLE link as App sets it up, against the simulated devices of stubs/devices.properties.
 */
class ChargerLinkTest : AppTest() {

    @After
    fun tearDown() {
        ChargerService.disconnectBLE()
        // Runs a second of the main looper's clock so the disconnect's work settles before the
        // next test.
        idle(1000)
    }

    /** Scans for the name and connects; returns the device the link hands to ChargerDeviceManager. */
    private fun connect(name: String): ChargerDevice {
        // Fails with BleNotFoundException when no device advertises the name.
        val bleDevice = BLEManager.scanBLE(name).get()
        // The device of an earlier run's link may still be the last one handed on: take this link's
        val device = ChargerDeviceManager.subscribeCurrentDevice().firstOnMain { it.channel.bleDevice() === bleDevice }
        // The subscription was taken before connecting, so the device this link publishes cannot
        // be missed.
        assertTrue(ChargerService.connectBLE(bleDevice).get())
        return device.get()
    }

    @Test
    fun fullChargerAnswersTheSyncWithItsConfigurationStatusAndBatteries() {
        val device = connect("EAVCHG00042")
        // The id packs 2 above bit 24 with 42 below it: 2 shl 24 is 33554432, and or 42 gives
        // 33554474.
        assertEquals((2L shl 24) or 42L, device.chargerId)
        assertEquals("1.2.3", device.subscribeChargerConfiguration().firstOnMain { it.firmwareVersion() != null }.get().firmwareVersion())
        val status = device.subscribeChargerStatus().firstOnMain().get()
        assertEquals(545, status.chargerVoltage)
        assertEquals(300, status.chargerCurrent)
        val fault = device.subscribeChargerSystemFault().firstOnMain { it.currentValue != 0 }.get()
        assertTrue(fault.isChargerModule1CommFault)
        assertFalse(fault.isChargerModule2CommFault)
        // Emissions that come before the battery id is known are passed over by the predicate.
        val channel = device.subscribeChargerChannel(0).firstOnMain { it.getChannelBatteryId() != null }.get()
        assertEquals("BAT00000000001", channel.getChannelBatteryId())
        assertEquals(52800, channel.voltage)
        assertEquals(4061, channel.cell1Voltage)
        assertEquals(544, device.subscribeChargerModuleStatus().firstOnMain().get().chargerModule1.outputVoltage)
        // The request runs as a coroutine on the main dispatcher, and get idles the looper until
        // it completes.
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
        val fault = device.subscribeGeneratorSystemFault().firstOnMain { it.currentValue != 0 }.get()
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
        // programDevice(2, 77) should give the id 2 shl 24 or 77, so masking with 0xFFFFFF leaves
        // 77.
        val renamed = ChargerDeviceManager.subscribeCurrentDevice().firstOnMain { it.chargerId == (2L shl 24) or 77L }
        assertEquals(77L, renamed.get().chargerId and 0xFFFFFF)
    }

    @Test
    fun closingTheLinkEndsCloseFutureAndReportsDisconnected() {
        connect("EAVCHG00042")
        // Both the close future and the watch for a false connection state are taken before
        // disconnecting, so neither misses the event.
        val close = ChargerService.closeFuture()
        val disconnected = ChargerService.whenBLEConnectChanged().firstOnMain { !it }
        ChargerService.disconnectBLE()
        assertTrue(close.get())
        assertFalse(disconnected.get())
    }

    @Test
    fun aScanWithBluetoothOffEndsAndAChargerThatIsOffFailsAtOnce() {
        // The user has Bluetooth off: neither scan can start
        BleManager.getInstance().init(RuntimeEnvironment.getApplication())
        // The unnamed scan is a flow collected whole; with Bluetooth off it ends empty within five
        // seconds of looper time.
        assertTrue(GlobalScope.async(Dispatchers.Main) { BLEManager.scanBLE().toList() }.get(5000).isEmpty())
        // The named scan fails with BleNotFoundException rather than running past the five-second
        // wait.
        assertTrue(runCatching { BLEManager.scanBLE("EAVCHG00042").get(5000) }.exceptionOrNull() is BleNotFoundException)
        BleManager.getInstance().enableBluetooth()
        // EAVCHG00045 is seen but switched off: the attempt fails without waiting out the timeout
        assertFalse(ChargerService.connectBLE(BLEManager.scanBLE("EAVCHG00045").get()).get(5000))
    }

    @Test
    fun theCurrentChargerEmittedAgainSavesEachStatusOnce() {
        startServer()
        signIn()
        // Keeps the status rows here while they are counted: no upload takes them away
        DBBgendService.chargerStatusUpdating.set(true)
        try {
            val device = connect("EAVCHG00042")
            val dao = DBBgendService.appDatabase.chargerStatusDao()
            // The rows once the saves on their way have landed
            fun rows(): Int {
                // Polls once a second of real time until two reads in a row agree; the count tops
                // out at 1000, the most list(1000) returns.
                var last: Int
                var now = -1
                do {
                    last = now
                    Thread.sleep(1000)
                    now = runBlocking { dao.list(1000) }.size
                } while (now != last)
                return now
            }
            // The device reports its status each second
            fun savedPerStatus() = rows().let { idle(1000); rows() - it }
            // Rows added over one second of looper clock, counted after pending saves have landed
            // on both sides.
            val before = savedPerStatus()
            ChargerDeviceManager.setCurrentDevice(device)
            // Setting the connected device as current again must not change that count, so no
            // status is saved twice.
            assertEquals(before, savedPerStatus())
        } finally {
            DBBgendService.chargerStatusUpdating.set(false)
        }
    }
}
