/*
 * Runs the generator screens under Robolectric against the simulated generators. Most tests open a
 * generator through Screens.open, then check its status, serial, port rows with their red
 * highlights and fault rows. They also check the screens it starts and the return to MainActivity
 * when the link closes. The developer test drives the code dialog from the serial text. The rule
 * tests check that open outputs alone leave the status Normal, and that fault rows are added only
 * for bits that turn on. The @After hook closes the link after every test.
 */
package com.galronix.sc.app.ui

import android.content.Intent
import android.graphics.Color
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import com.galronix.app.sc.R
import com.galronix.lib.charger.GeneratorSystemFault
import com.galronix.sc.app.AppTest
import com.galronix.sc.app.AppTestSupport.idle
import com.galronix.sc.app.AppTestSupport.waitFor
import com.galronix.sc.app.activity.BatteryActivity
import com.galronix.sc.app.activity.FirmwareUpdateActivity
import com.galronix.sc.app.activity.MainActivity
import com.galronix.sc.app.bean.ChargerInfo
import com.galronix.sc.app.ui.Screens.next
import com.galronix.sc.app.ui.Screens.open
import com.galronix.sc.app.ui.Screens.rows
import com.galronix.sc.app.ui.Screens.tap
import com.galronix.sc.app.ui.Screens.text
import com.galronix.sc.app.ui.Screens.toast
import com.galronix.sc.app.ui.generator.GeneratorActivity
import com.galronix.sc.app.ui.generator.GeneratorInfoActivity
import com.galronix.sc.app.ui.generator.GeneratorInfoAdapter
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

/** The generator jobs J14 and J13, from MainActivity on, against the simulated generators of stubs/. */
@Config(qualifiers = "w400dp-h2000dp")
class GeneratorScreensTest : AppTest() {

    @After
    fun disconnect() = Screens.disconnect()

    /**
     * A fault time has a four-digit year, month and day separated by dots, then hours and minutes.
     */
    private val time = Regex("\\d{4}\\.\\d\\d\\.\\d\\d \\d\\d:\\d\\d")

    /**
     * Returns one entry per ForegroundColorSpan in the text, true where the span is red. Plain
     * text with no spans gives an empty list.
     */
    private fun redSpans(view: TextView) =
        (view.text as Spanned).let { it.getSpans(0, it.length, ForegroundColorSpan::class.java) }.map { it.foregroundColor == Color.RED }

    @Test
    fun generatorShowsStatusPortsAndFaultsLeadsToItsScreensAndReturnsToMainWhenTheLinkCloses() {
        val generator = open("EAVGHG00044", GeneratorActivity::class.java)
        val root = generator.window.decorView
        assertEquals("EAVGHG00044", generator.findViewById<Toolbar>(R.id.toolbar).title)
        assertEquals("Fault", text(root, R.id.tvStatus))
        assertEquals("00044", text(root, R.id.tvSerial))
        val ports = generator.findViewById<RecyclerView>(R.id.rvInterface)
        assertEquals(listOf(listOf("Charging port 1", "Charger: BAT00000000004", "Output current: 19.50A", "Output voltage: 53.80V"),
            listOf("Charging port 2", "Charger: Idle", "Output current: 0.00A", "Output voltage: 0.00V")), rows(ports))
        // Port 1 shows its output current with exactly one red span.
        assertEquals(listOf(true), redSpans(ports.getChildAt(0).findViewById(R.id.tvOutPutCurrent)))
        // Port 2's voltage has no colour span at all.
        assertEquals(listOf<Boolean>(), redSpans(ports.getChildAt(1).findViewById(R.id.tvOutPutVoltage)))
        val faults = rows(generator.findViewById(R.id.rvInfo))
        assertEquals(listOf("Output A open circuit", "Output A abnormal no-load current"), faults.map { it[0] })
        assertTrue(faults.all { it[1].matches(time) })

        tap(root, "Firmware update")
        assertEquals(FirmwareUpdateActivity::class.java.name, shadowOf(generator).nextStartedActivity.component!!.className)
        tap(root, "View all")
        val info = next(generator, GeneratorInfoActivity::class.java)
        assertEquals("Generator status", info.findViewById<Toolbar>(R.id.toolbar).title)
        // GeneratorInfoActivity lists the same fault descriptions in the same order as the
        // generator screen.
        assertEquals(faults.map { it[0] }, rows(info.findViewById(R.id.rvInfo)).map { it[0] })
        tap(ports, "Charging port 1")
        val battery = next(generator, BatteryActivity::class.java)
        assertTrue(listOf("Battery ID", "BAT00000000004") in rows(battery.findViewById(R.id.recyclerView)))

        Screens.disconnect()
        waitFor { generator.isFinishing }
        assertEquals("Bluetooth disconnected", toast())
        assertEquals(MainActivity::class.java.name, shadowOf(generator).nextStartedActivity.component!!.className)
    }

    @Test
    fun theDeveloperProgramsTheGeneratorWithACodeThatStartsWith3() {
        // dev01 is signed in, so tapping the serial text 00044 opens the code dialog.
        val generator = open("EAVGHG00044", GeneratorActivity::class.java, account = "dev01")
        tap(generator.window.decorView, "00044")
        val dialog = ShadowDialog.getLatestDialog()
        val code = dialog.findViewById<EditText>(R.id.etDeviceCode)
        // For a generator the code must start with 3. 123456 fails on that, and 3123x on its
        // non-digit; each keeps the dialog showing with one error.
        val errors = listOf("123456", "3123x").map {
            code.setText(it)
            tap(dialog.window!!.decorView, "OK")
            code.error.toString() to dialog.isShowing
        }
        assertEquals(List(2) { "Please enter a valid device code" to true }, errors)
        code.setText("312345")
        tap(dialog.window!!.decorView, "OK")
        waitFor { toast() == "Set successfully" }
        idle(2000)
        // The accepted code 312345 is shown whole as the new serial, unlike the charger, which
        // drops the first digit.
        assertEquals("312345", text(generator.window.decorView, R.id.tvSerial))
    }

    // The rules the jobs rest on

    @Test
    fun openOutputsAloneLeaveTheStatusNormal() {
        // EAVGCHG00046 reports only two open outputs, and its status stays Normal. EAVGHG00044,
        // with an abnormal no-load current as well, shows Fault.
        val generator = open("EAVGCHG00046", GeneratorActivity::class.java)
        assertEquals(listOf("Output A open circuit", "Output B open circuit"), rows(generator.findViewById(R.id.rvInfo)).map { it[0] })
        assertEquals("Normal", text(generator.window.decorView, R.id.tvStatus))
    }

    @Test
    fun aGeneratorFaultRowIsAddedOnlyForABitThatTurnsOn() {
        // The info screen is built directly, with the id and value extras it reads, so only
        // generatorFault calls add rows to its adapter.
        val info = Robolectric.buildActivity(GeneratorInfoActivity::class.java,
            Intent().putExtra("id", "EAVGHG00044").putExtra("value", ChargerInfo())).setup().get()
        idle()
        val rows = info.findViewById<RecyclerView>(R.id.rvInfo).adapter as GeneratorInfoAdapter
        val fault = GeneratorSystemFault()
        // Only bits that newly turn on add rows. 0x9 turns on two bits and adds both Output A
        // rows. 0x1 turns nothing new on. 0x101 turns on 0x100 and adds the short circuit. 0x100
        // again adds nothing.
        val added = listOf(0x9, 0x1, 0x101, 0x100).map { value ->
            val before = rows.itemCount
            fault.currentValue = value
            info.generatorFault(fault)
            (before until rows.itemCount).map { rows.getItem(it).faultDes }
        }
        assertEquals(listOf(listOf("Output A open circuit", "Output A abnormal no-load current"), listOf(),
            listOf("Output A short circuit"), listOf()), added)
    }
}
