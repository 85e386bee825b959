/*
 * Runs the charger screens end to end under Robolectric against the simulated devices. Most tests
 * start from Screens.main or Screens.open, which sign in, show MainActivity, scan and tap a device
 * row. They then check the rows the opened screen lists, the screens it starts and the toasts it
 * shows. The @After hook closes the link after every test, so no connection carries into the next.
 * The later tests pin single rules: screen choice by device name, device-code checks, the
 * programming timeout and which fault bits add a row.
 */
package com.galronix.sc.app.ui

import android.content.Intent
import android.graphics.Color
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import androidx.viewpager2.widget.ViewPager2
import com.clj.fastble.BleManager
import com.czp.library.ArcProgress
import com.galronix.app.lib_ui.dialog.tip.TipDialog
import com.galronix.app.sc.R
import com.galronix.lib.charger.ChargerService
import com.galronix.lib.charger.ChargerSystemFault
import com.galronix.lib.charger.component.charger.DBBgendService
import com.galronix.lib.charger.db.BLEDeviceHistory
import com.galronix.sc.app.AppTest
import com.galronix.sc.app.AppTestSupport.idle
import com.galronix.sc.app.AppTestSupport.texts
import com.galronix.sc.app.AppTestSupport.waitFor
import com.galronix.sc.app.activity.BatteriesManagementActivity
import com.galronix.sc.app.activity.BatteryActivity
import com.galronix.sc.app.activity.DeviceListDialog
import com.galronix.sc.app.activity.FirmwareUpdateActivity
import com.galronix.sc.app.activity.MainActivity
import com.galronix.sc.app.bean.ChargerInfo
import com.galronix.sc.app.ui.Screens.fragment
import com.galronix.sc.app.ui.Screens.main
import com.galronix.sc.app.ui.Screens.names
import com.galronix.sc.app.ui.Screens.next
import com.galronix.sc.app.ui.Screens.open
import com.galronix.sc.app.ui.Screens.rows
import com.galronix.sc.app.ui.Screens.scan
import com.galronix.sc.app.ui.Screens.tap
import com.galronix.sc.app.ui.Screens.tapDevice
import com.galronix.sc.app.ui.Screens.text
import com.galronix.sc.app.ui.Screens.toast
import com.galronix.sc.app.ui.generator.GeneratorActivity
import com.galronix.sc.app.ui.terminal.ChargerModuleFragment
import com.galronix.sc.app.ui.terminal.ChargerModuleLowCostFragment
import com.galronix.sc.app.ui.terminal.DetailFragment
import com.galronix.sc.app.ui.terminal.DetailFragmentLowCost
import com.galronix.sc.app.ui.terminal.FaultFragment
import com.galronix.sc.app.ui.terminal.TerminalActivity
import com.galronix.sc.app.ui.terminal.TerminalFragment
import com.galronix.sc.app.ui.terminal.TerminalLowCostFragment
import com.galronix.sc.app.ui.terminal.TerminalLowcostActivity
import com.github.mikephil.charting.charts.BarChart
import com.google.android.material.tabs.TabLayout
import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

/** The charger jobs J7–J13 and J15, from MainActivity on, against the simulated devices of stubs/. */
@Config(qualifiers = "w400dp-h2000dp")
class ChargerScreensTest : AppTest() {

    /**
     * Waits until ChargerService reports the link closed, so a screen still open from this test
     * cannot react during the next one.
     */
    @After
    fun disconnect() = Screens.disconnect()

    /**
     * Switches the outer ViewPager of a terminal screen to the page at index, for example 2 for
     * Terminals and 3 for Faults. It then idles 2000 ms so the page's fragment exists and has
     * shown the device's data before it is looked up.
     */
    private fun tab(screen: FragmentActivity, index: Int) {
        screen.findViewById<ViewPager>(R.id.viewPager).currentItem = index
        idle(2000)
    }

    @Test
    fun scanListsTheChargersAndARowConnectsSavesTheCardAndOpensTheCharger() {
        val main = main()
        val dialog = scan(main)
        // Screens.names scrolls the list from the top, so this order is the order the dialog lists
        // the five simulated chargers.
        assertEquals(listOf("EAVCHG00042", "EAVLCH00043", "EAVGHG00044", "EAVCHG00045", "EAVGCHG00046"), names(dialog))

        val refresh = dialog.requireView().findViewById<Button>(R.id.mBtnRefresh)
        refresh.performClick()
        idle(100)
        // The refresh button stays disabled while a scan runs, and is enabled again once the 2500
        // ms idle has let that scan end.
        assertFalse(refresh.isEnabled)
        idle(2500)
        assertTrue(refresh.isEnabled)
        assertEquals(5, names(dialog).size)

        // Tapping a row connects and then starts the charger's screen. next waits for that intent,
        // and a toast confirms the connection.
        tapDevice(dialog, "EAVCHG00042")
        next(main, TerminalActivity::class.java)
        assertEquals("Connected", toast())
        // The connection saves exactly one history row, carrying the device name and the signed-in
        // user's id.
        val saved = runBlocking { DBBgendService.appDatabase.bleDeviceHistoryDao().all() }.single()
        assertEquals("EAVCHG00042" to 10001, saved.bleName to saved.userId)
        // The saved row then appears as the single card on MainActivity.
        waitFor { rows(main.findViewById(R.id.recyclerView)) == listOf(listOf("EAVCHG00042")) }
    }

    @Test
    fun bluetoothOffIsTurnedOnAndAChargerThatCannotConnectFails() {
        val main = main()
        // The user has Bluetooth off
        BleManager.getInstance().init(RuntimeEnvironment.getApplication())
        main.findViewById<Button>(R.id.btnScan).performClick()
        idle(100)
        assertEquals("Turning on Bluetooth", toast())
        // Bluetooth comes on within the 6 s the dialog waits; then it scans
        idle(8500)
        val dialog = fragment(main, DeviceListDialog::class.java)
        assertTrue("EAVCHG00045" in names(dialog))

        tapDevice(dialog, "EAVCHG00045")
        // The 12000 ms idle covers the whole failed connection attempt. Afterwards no screen has
        // been started, and only the failure toast is left.
        idle(12000)
        assertEquals("Connection failed", toast())
        assertEquals(null, shadowOf(main).nextStartedActivity)
    }

    @Test
    fun bluetoothThatStaysOffLeavesRefreshForAnotherTry() {
        val main = main()
        BleManager.getInstance().init(RuntimeEnvironment.getApplication())
        main.findViewById<Button>(R.id.btnScan).performClick()
        idle(100)
        // The adapter does not come on
        BleManager.getInstance().init(RuntimeEnvironment.getApplication())
        // 6500 ms is just past the 6 s the dialog waits for the adapter, so the failure toast has
        // been shown. Refresh is enabled again so the user can retry.
        idle(6500)
        assertEquals("Please turn on Bluetooth", toast())
        assertTrue(fragment(main, DeviceListDialog::class.java).requireView().findViewById<Button>(R.id.mBtnRefresh).isEnabled)
    }

    @Test
    fun closingTheListWhileItScansClosesItsProgress() {
        val main = main()
        main.findViewById<Button>(R.id.btnScan).performClick()
        idle(500)
        // A tap outside the list
        fragment(main, DeviceListDialog::class.java).dialog!!.cancel()
        idle(500)
        // Cancelling the list while it scans must also dismiss its TipDialog progress, so none
        // stays showing.
        assertFalse(ShadowDialog.getShownDialogs().any { it is TipDialog && it.isShowing })
    }

    @Test
    fun aSavedCardReconnectsAndACardWhoseChargerIsAbsentIsNotFound() {
        // Both cards are stored before MainActivity is built, so the screen loads them from the
        // database on start. EAVCHG09999 is not among the scanned devices, while EAVLCH00043 is.
        runBlocking {
            val dao = DBBgendService.appDatabase.bleDeviceHistoryDao()
            for (name in listOf("EAVCHG09999", "EAVLCH00043")) dao.insert(BLEDeviceHistory().apply { userId = 10001; bleName = name })
        }
        val main = main()
        val cards = main.findViewById<RecyclerView>(R.id.recyclerView)
        waitFor { cards.childCount == 2 }
        tap(cards, "EAVCHG09999")
        // The 2500 ms idle lets the search for the absent charger end before the not-found toast
        // is read.
        idle(2500)
        assertEquals("Charger not found", toast())

        tap(cards, "EAVLCH00043")
        // The EAVLCH card opens TerminalLowcostActivity, the same screen the name rule picks for a
        // fresh scan.
        next(main, TerminalLowcostActivity::class.java)
        assertEquals("Connected", toast())
    }

    @Test
    fun terminalShowsTheChargerAsItReportsAndReturnsToMainWhenTheLinkCloses() {
        val terminal = open("EAVCHG00042", TerminalActivity::class.java)
        assertEquals("EAVCHG00042", terminal.findViewById<Toolbar>(R.id.toolbar).title)
        val tabs = terminal.findViewById<TabLayout>(R.id.tabLayout)
        assertEquals(listOf("Details", "Modules", "Terminals", "Faults"), (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text.toString() })

        val detail = fragment(terminal, DetailFragment::class.java).requireView()
        assertEquals(listOf(listOf("Model", "JM-C1-5000"), listOf("Serial number", "00042"), listOf("Firmware version", "1.2.3"),
            listOf("Error info", "0x5"), listOf("Charge mode", "Fast charge"), listOf("Charge voltage", "54.4 V"),
            listOf("Temperature", "3.5 ℃"), listOf("Firmware update")), rows(detail.findViewById(R.id.list)))
        // Only the developer role may program the serial
        tap(detail, "00042")
        // pilot01 is not the developer, so tapping the serial row opens no QMUIDialog.
        assertFalse(ShadowDialog.getShownDialogs().any { it is QMUIDialog })
        tap(detail, "Firmware update")
        assertEquals(FirmwareUpdateActivity::class.java.name, shadowOf(terminal).nextStartedActivity.component!!.className)

        val modules = fragment(terminal, ChargerModuleFragment::class.java).requireView()
        val moduleTabs = modules.findViewById<TabLayout>(R.id.tabLayout)
        assertEquals(listOf("Module 1", "Module 2", "Module 3"), (0 until moduleTabs.tabCount).map { moduleTabs.getTabAt(it)!!.text.toString() })
        // Index 1 of the module ViewPager2 is Module 2. Its values, two voltages and two currents,
        // must appear after the page settles.
        modules.findViewById<ViewPager2>(R.id.viewPager).currentItem = 1
        idle(2000)
        assertTrue(texts(modules).containsAll(listOf("Running", "54.5 V", "15.0 A", "54.3 V", "15.2 A")))

        tab(terminal, 2)
        val channels = fragment(terminal, TerminalFragment::class.java).requireView().findViewById<RecyclerView>(R.id.rv_info)
        assertEquals(listOf("Channel 1", "Battery ID: BAT00000000001", "Voltage: 52800 mV", "Charging"), rows(channels)[0])
        assertEquals(listOf("Idle"), rows(channels)[1])
        // The state icon of the charging channel is checked by its resource id, via the drawable
        // shadow's createdFromResId.
        assertEquals(R.drawable.ic_battery_charging_90_green_24dp_r90,
            shadowOf(channels.getChildAt(0).findViewById<ImageView>(R.id.ivState).drawable).createdFromResId)

        tab(terminal, 3)
        val faults = rows(fragment(terminal, FaultFragment::class.java).requireView().findViewById(R.id.rvFault))
        assertEquals("Module 1 communication fault", faults.single()[0])
        // The fault time must match four-digit year, month and day separated by dots, then hours
        // and minutes.
        assertTrue(faults.single()[1].matches(Regex("\\d{4}\\.\\d\\d\\.\\d\\d \\d\\d:\\d\\d")))

        Screens.disconnect()
        // After the link closes, the terminal finishes itself and returns to MainActivity with
        // FLAG_ACTIVITY_CLEAR_TOP set.
        waitFor { terminal.isFinishing }
        assertEquals("Bluetooth disconnected", toast())
        val back = shadowOf(terminal).nextStartedActivity
        assertEquals(MainActivity::class.java.name, back.component!!.className)
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, back.flags and Intent.FLAG_ACTIVITY_CLEAR_TOP)
    }

    @Test
    fun lowCostTerminalShowsItsStateOneModuleAndTheChannelItRequests() {
        val terminal = open("EAVLCH00043", TerminalLowcostActivity::class.java)
        assertEquals("EAVLCH00043", terminal.findViewById<Toolbar>(R.id.toolbar).title)
        val detail = fragment(terminal, DetailFragmentLowCost::class.java).requireView()
        assertEquals(listOf(listOf("Model", "JM-C2-3000"), listOf("Serial number", "00043"), listOf("Firmware version", "1.0.5"),
            listOf("Error info", "0x0"), listOf("Charger state", "Waiting to charge"), listOf("Charge voltage", "54.7 V"),
            listOf("Charge current", "4.0 A"), listOf("Firmware update")), rows(detail.findViewById(R.id.detail_recycler)))
        val module = fragment(terminal, ChargerModuleLowCostFragment::class.java).requireView()
        // The low-cost model reports a single module, so its module pager holds exactly one page.
        assertEquals(1, module.findViewById<ViewPager2>(R.id.viewPager).adapter!!.itemCount)
        assertTrue(texts(module).containsAll(listOf("Running", "54.8 V", "5.0 A", "54.7 V", "4.0 A")))

        tab(terminal, 2)
        val channel = fragment(terminal, TerminalLowCostFragment::class.java).requireView().findViewById<RecyclerView>(R.id.recyclerView)
        assertEquals(listOf(listOf("Channel 1", "Battery ID: BAT00000000003", "Voltage: 53200 mV", "Charging")), rows(channel))
    }

    @Test
    fun aConfigurationChangeKeepsTheLinkAndStopsTheOldChannelScreen() {
        val terminal = open("EAVLCH00043", TerminalLowcostActivity::class.java)
        tab(terminal, 2)
        // Keeps the channel item from the fragment that exists before recreate, so the test can
        // later see whether that old screen still writes into it.
        val channel = fragment(terminal, TerminalLowCostFragment::class.java).list.single()
        terminal.recreate()
        idle(2000)
        // Recreating the activity must leave the Bluetooth link connected.
        assertEquals(true, ChargerService.bleDeviceChannel?.isConnected())
        // Blanking the old item and idling 2000 ms checks that no update reaches it afterwards. If
        // the old screen were still running, a report would put a voltage back into it.
        channel.voltage = ""
        idle(2000)
        assertEquals("", channel.voltage)
    }

    @Test
    fun aChannelRowOpensItsBatteryWithCountersFaultAndChargeLevel() {
        val terminal = open("EAVCHG00042", TerminalActivity::class.java)
        tab(terminal, 2)
        // Channel 3 holds battery BAT00000000002, while channel 2 is idle. Tapping its row opens
        // BatteryActivity for that battery.
        tap(fragment(terminal, TerminalFragment::class.java).requireView(), "Channel 3")
        val battery = next(terminal, BatteryActivity::class.java)
        assertEquals("Smart battery", battery.findViewById<Toolbar>(R.id.toolbar).title)
        assertEquals(listOf(listOf("Battery ID", "BAT00000000002"), listOf("Type", "BAT0"), listOf("Firmware version", "1.0.2"),
            listOf("Hardware version", "2.1.0"), listOf("Charge current", "15200mA"), listOf("Cycle count", "340"),
            listOf("State of health", "95.0%"), listOf("Overcharge count", "2"), listOf("Over-discharge count", "0"),
            listOf("Over-temperature count", "1"), listOf("Overcurrent count", "0"), listOf("Fault information", "Cell imbalance"),
            listOf("Number of cells", "13"), listOf()), rows(battery.findViewById(R.id.recyclerView)))
        assertEquals(listOf("51900mV", "26.8℃", "64.0"), listOf(R.id.tvVoltage, R.id.tvTemperature, R.id.tvPercentage).map { text(battery.window.decorView, it) })
        // The arc shows 64, the whole number of the percentage text 64.0.
        assertEquals(64, battery.findViewById<ArcProgress>(R.id.arcprogress).progress)
    }

    @Test
    fun theDeveloperProgramsTheChargerFromTheSerialRow() {
        // dev01 is signed in, so the serial row opens the programming dialog.
        val terminal = open("EAVCHG00042", TerminalActivity::class.java, account = "dev01")
        val detail = fragment(terminal, DetailFragment::class.java).requireView()
        tap(detail, "00042")
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<EditText>(R.id.etDeviceCode).setText("0123456")
        tap(dialog.window!!.decorView, "OK")
        waitFor { toast() == "Set successfully" }
        idle(2000)
        // The code 0123456 is accepted and the serial row then shows 123456, without its leading
        // digit.
        assertTrue(listOf("Serial number", "123456") in rows(fragment(terminal, DetailFragment::class.java).requireView().findViewById(R.id.list)))
    }

    @Test
    fun theCoresRowOpensOneRowPerCellAndColoursTheBarOverTheLimit() {
        val terminal = open("EAVCHG00042", TerminalActivity::class.java)
        tab(terminal, 2)
        tap(fragment(terminal, TerminalFragment::class.java).requireView(), "Battery ID: BAT00000000005")
        val battery = next(terminal, BatteryActivity::class.java)
        val rows = rows(battery.findViewById(R.id.recyclerView))
        assertTrue(rows.containsAll(listOf(listOf("Number of cells", "14"), listOf("Fault information", "Cell overvoltage level:2"),
            listOf("Fault information", "Cell undervoltage level:1"), listOf("Fault information", "Internal communication error level:1"),
            listOf("Fault information", "0 V battery, charging blocked level:1"))))
        tap(battery.findViewById(R.id.recyclerView), "Number of cells")
        val cells = next(battery, BatteriesManagementActivity::class.java)
        val cellRows = rows(cells.findViewById(R.id.rvData))
        assertEquals(14, cellRows.size)
        assertEquals(listOf("Cell 1", "4102mV"), cellRows[0])
        assertEquals(listOf("Cell 14", "4521mV"), cellRows[13])
        val bars = cells.findViewById<BarChart>(R.id.barChart).data.dataSets.single()
        // Thirteen bars share one colour, and only the fourteenth, cell 14 at 4521 mV, gets the
        // other colour.
        assertEquals(List(13) { 0xFF00D0B7.toInt() } + 0xFFF5A119.toInt(), (0 until bars.entryCount).map { bars.getColor(it) })
    }

    @Test
    fun aBatteryRowThatScrollsBackAfterAFaultRowIsNotRed() {
        val terminal = open("EAVCHG00042", TerminalActivity::class.java)
        tab(terminal, 2)
        tap(fragment(terminal, TerminalFragment::class.java).requireView(), "Battery ID: BAT00000000005")
        // A screen that shows a few rows at a time
        RuntimeEnvironment.setQualifiers("+h360dp")
        val list = next(terminal, BatteryActivity::class.java).findViewById<RecyclerView>(R.id.recyclerView)
        list.scrollBy(0, 10000)
        idle(500)
        list.scrollBy(0, -10000)
        idle(500)
        assertEquals(listOf("Battery ID", "BAT00000000005"), rows(list)[0])
        // After scrolling back, no shown row may keep the red tvInfo colour that a fault row had.
        assertFalse((0 until list.childCount).any { list.getChildAt(it).findViewById<TextView>(R.id.tvInfo).currentTextColor == Color.RED })
    }

    // The rules the jobs rest on

    @Test
    fun theScreenIsChosenByTheDeviceName() {
        val main = main()
        // The expected list maps each name to a screen. EAVGCHG and EAVGHG names open
        // GeneratorActivity, EAVLCH opens TerminalLowcostActivity, and EAVCHG and EAVHHG open
        // TerminalActivity.
        val screens = listOf("EAVGCHG00001", "EAVGHG00001", "EAVLCH00001", "EAVCHG00001", "EAVHHG00001").map {
            main.launchActivity(it, ChargerInfo())
            shadowOf(main).nextStartedActivity.component!!.className
        }
        assertEquals(listOf(GeneratorActivity::class.java, GeneratorActivity::class.java, TerminalLowcostActivity::class.java,
            TerminalActivity::class.java, TerminalActivity::class.java).map { it.name }, screens)
    }

    @Test
    fun aProgrammingCodeThatFailsItsChecksKeepsTheDialogOpenWithItsError() {
        val terminal = open("EAVCHG00042", TerminalActivity::class.java, account = "dev01")
        tap(fragment(terminal, DetailFragment::class.java).requireView(), "00042")
        val dialog = ShadowDialog.getLatestDialog()
        val code = dialog.findViewById<EditText>(R.id.etDeviceCode)
        // Each code must leave the dialog showing with its error. An empty code asks for one, and
        // 1234 is under five digits. 9123456 fails on its first digit and 0123x on a non-digit,
        // both with the same error.
        val errors = listOf("", "1234", "9123456", "0123x").map {
            code.setText(it)
            tap(dialog.window!!.decorView, "OK")
            code.error.toString() to dialog.isShowing
        }
        assertEquals(listOf("Please enter the device code" to true, "Device code must be at least 5 digits" to true,
            "Please enter a valid device code" to true, "Please enter a valid device code" to true), errors)
    }

    @Test
    fun programmingAChargerThatDoesNotAnswerTimesOut() {
        val terminal = open("EAVLCH00043", TerminalLowcostActivity::class.java, account = "dev01")
        tap(fragment(terminal, DetailFragmentLowCost::class.java).requireView(), "00043")
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<EditText>(R.id.etDeviceCode).setText("3123456")
        tap(dialog.window!!.decorView, "OK")
        // 3123456 is sent to the low-cost charger, which does not answer, and the 7000 ms idle
        // lets the setting time out.
        idle(7000)
        assertEquals("Setting timed out", toast())
    }

    @Test
    fun aFaultRowIsAddedOnlyForABitThatTurnsOn() {
        // The fragment is hosted alone in a plain FragmentActivity, so only chargerFault calls add
        // rows.
        val host = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val faults = FaultFragment.newInstance()
        host.supportFragmentManager.beginTransaction().add(faults, null).commitNow()
        idle()
        val fault = ChargerSystemFault()
        // Each value is compared with the one before, and only bits that newly turn on add a row.
        // 0x1 adds Module 1. 0x3 turns on only 0x2, adding Module 2. 0x2 turns nothing on.
        // 0x1000002 turns on 0x1000000, adding Fan fault. 0x1000012 turns on 0x10, adding Battery
        // 1.
        val added = listOf(0x1, 0x3, 0x2, 0x1000002, 0x1000012).map { value ->
            val before = faults.faultList.size
            fault.currentValue = value
            faults.chargerFault(fault)
            faults.faultList.drop(before).map { it.faultDes }
        }
        assertEquals(listOf(listOf("Module 1 communication fault"), listOf("Module 2 communication fault"), listOf(),
            listOf("Fan fault"), listOf("Battery 1 communication fault")), added)
    }
}
