/*
 * The tests sign in, connect to a simulated charger or generator and either drive the update
 * screens as a user does or call firmwareUpdate directly. Each then waits on the main looper for
 * the new version, a finish dialog or an error toast. Screens opened through open are kept in
 * screens so tearDown can close them. tearDown also clears the system properties a test sets to
 * make the device or server misbehave, and drops the link and the session. Package parsing is
 * checked on byte copies of the server's package with a broken CRC or head.
 */
package com.galronix.sc.app

import android.app.Activity
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.galronix.app.gs.general.encryption.RSA
import com.galronix.app.sc.R
import com.galronix.app.sdk_retrofit.retrofit.RetrofitManager
import com.galronix.app.sdk_retrofit.service.LoginService
import com.galronix.app.sdk_retrofit.token.UserToken
import com.galronix.lib.ble.BLEManager
import com.galronix.lib.charger.ChargerDevice
import com.galronix.lib.charger.ChargerDeviceManager
import com.galronix.lib.charger.ChargerService
import com.galronix.lib.charger.exception.FirmwareFileCRCException
import com.galronix.lib.charger.exception.FirmwareFileHeadErrorException
import com.galronix.lib.charger.extensions.firmwareUpdate
import com.galronix.lib.charger.extensions.requestChargeChannelStatus
import com.galronix.lib.charger.firmware.FirmwareDescriptor
import com.galronix.lib.charger.util.CRC32Utils
import com.galronix.sc.app.AppTestSupport.firstOnMain
import com.galronix.sc.app.AppTestSupport.get
import com.galronix.sc.app.AppTestSupport.idle
import com.galronix.sc.app.AppTestSupport.startServer
import com.galronix.sc.app.AppTestSupport.texts
import com.galronix.sc.app.AppTestSupport.waitFor
import com.galronix.sc.app.activity.BatteryActivity
import com.galronix.sc.app.activity.BatteryFirmwareUpdateActivity
import com.galronix.sc.app.activity.FirmwareUpdateActivity
import com.galronix.sc.app.util.UniqueID
import com.galronix.stub.server.StubServer
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.async
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast

/**
 * Firmware updates as a user runs them: the stand-in server's packages, uploaded to the simulated
 * devices, which run the new version after.
 */
class FirmwareUpdateTest : AppTest() {

    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * Holds every controller that open builds, so tearDown can take each one through pause, stop
     * and destroy.
     */
    private val screens = mutableListOf<ActivityController<*>>()

    @After
    fun tearDown() {
        // Closed, so that no screen of this test asks the next test's device for anything.
        screens.forEach { it.pause().stop().destroy() }
        // Cleared whether or not the test set them, so no misbehaviour carries into the next test.
        System.clearProperty("sim.firmware.drop")
        System.clearProperty("sim.firmware.silent")
        System.clearProperty("stub.server.cut")
        ChargerService.disconnectBLE()
        idle(1000)
        // The session is process state: the next test starts signed out.
        UserToken.logout()
    }

    /** Signs in as LoginActivity does: the server's tokens go to UserToken. */
    private fun signIn() {
        // The login call runs as a coroutine on the main dispatcher, and get idles the looper
        // until its answer is in.
        val login = GlobalScope.async(Dispatchers.Main) {
            RetrofitManager.getLoginService(LoginService::class.java)
                .login("pilot01", RSA.RSAEncodeStr("secret"), UniqueID.get(app), "").await()
        }.get()
        login.checkCode()
        UserToken.userId = login.result!!.userId
        UserToken.userName = "pilot01"
        UserToken.login(login.result!!.accessToken!!, login.result!!.refreshToken)
    }

    /** Connects as ChargerLinkTest does; the device an earlier test left in ChargerDeviceManager is passed over. */
    private fun connect(name: String): ChargerDevice {
        val bleDevice = BLEManager.scanBLE(name).get()
        // Read before connecting, so the predicate skips that earlier object and waits for one
        // whose BLE device has the asked name.
        val earlier = ChargerDeviceManager.currentDevice.get()
        val device = ChargerDeviceManager.subscribeCurrentDevice().firstOnMain { it !== earlier && it.channel.bleDevice().name == name }
        assertTrue(ChargerService.connectBLE(bleDevice).get())
        // Returns only once the configuration reports a firmware version, so a screen opened next
        // has a current version to show.
        return device.get().also { d -> d.subscribeChargerConfiguration().firstOnMain { it.firmwareVersion() != null }.get() }
    }

    /** The screen a caller starts, opened with the caller's intent. */
    private fun <T : Activity> open(type: Class<T>, caller: Activity, launch: (Context) -> Unit): T {
        launch(caller)
        // launch has the caller start the screen. The shadow's next started intent builds it,
        // setup takes it through create, start and resume, and the controller is kept for
        // tearDown.
        return Robolectric.buildActivity(type, shadowOf(caller).nextStartedActivity).also { screens.add(it) }.setup().get()
    }

    /**
     * Without a caller, a plain Activity set up on the spot starts the screen.
     */
    private fun <T : Activity> open(type: Class<T>, launch: (Context) -> Unit): T =
        open(type, Robolectric.buildActivity(Activity::class.java).setup().get(), launch)

    /** FirmwareUpdateActivity as the Detail tab's firmware row (type 6) or GeneratorActivity's (8) opens it. */
    private fun firmwareScreen(type: Int = 6) =
        open(FirmwareUpdateActivity::class.java) { FirmwareUpdateActivity.launch(it, FirmwareUpdateActivity.FIRMWARE_UPDATE, type) }

    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()

    private fun Activity.button() = findViewById<Button>(R.id.btnUpdate)

    private fun dialogTexts(): List<String> =
        ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.let { texts(it.window!!.decorView) } ?: emptyList()

    @Test
    fun detailFirmwareRowUpdatesTheChargerToTheLatestFirmware() {
        startServer()
        signIn()
        val device = connect("EAVCHG00042")
        val screen = firmwareScreen()
        // The latest version comes from the server after the screen opens, so its text is waited
        // for rather than read at once.
        waitFor { screen.text(R.id.tvLatest) == "1.3.0" }
        assertEquals("1.2.3", screen.text(R.id.tvCurrent))
        assertTrue(screen.text(R.id.tvUpdateContent).startsWith("Charger firmware 1.3.0:"))
        assertTrue(screen.button().isEnabled)
        screen.button().performClick()
        // Allows up to 120000 ms of looper time for the upload to end in the finish dialog.
        waitFor(120000) { app.getString(R.string.update_finish) in dialogTexts() }
        assertEquals("1.3.0", screen.text(R.id.tvCurrent))
        assertEquals("1.3.0", device.firmwareVersion())
        // Opened again, the screen finds the charger on the latest version.
        val again = firmwareScreen()
        waitFor { again.text(R.id.tvLatest) == "1.3.0" }
        assertEquals("1.3.0", again.text(R.id.tvCurrent))
        // With the current version equal to the latest, the button stays disabled.
        assertFalse(again.button().isEnabled)
    }

    @Test
    fun batteryFirmwareRowUpdatesTheBatteryOnThatChannel() {
        startServer()
        signIn()
        val device = connect("EAVCHG00042")
        // BatteryActivity opens on channel 3, and its row with the firmware label is found by text
        // once the list has bound it.
        val battery = open(BatteryActivity::class.java) { BatteryActivity.launch(it, 3) }
        val rows = battery.findViewById<RecyclerView>(R.id.recyclerView)
        val label = app.getString(R.string.firmware_version)
        waitFor { (0 until rows.childCount).any { label in texts(rows.getChildAt(it)) } }
        val row = (0 until rows.childCount).map { rows.getChildAt(it) }.first { label in texts(it) }
        assertTrue("1.0.2" in texts(row))
        val screen = open(BatteryFirmwareUpdateActivity::class.java, battery) { row.performClick() }
        waitFor { screen.text(R.id.tvLatest) == "1.0.3" }
        assertEquals("1.0.2", screen.text(R.id.tvCurrent))
        screen.button().performClick()
        waitFor(120000) { app.getString(R.string.update_finish) in dialogTexts() }
        assertEquals("1.0.3", screen.text(R.id.tvCurrent))
        assertEquals("1.0.3", device.getBatteryChannel(3).firmwareVersion)
        // Channel 0 keeps its old version: only the opened channel's battery was updated.
        assertEquals("1.0.2", device.getBatteryChannel(0).firmwareVersion)
    }

    @Test
    fun aDeviceThatStopsAnsweringEndsInTheTimeoutError() {
        startServer()
        signIn()
        connect("EAVCHG00042")
        System.setProperty("sim.firmware.silent", "true")
        val screen = firmwareScreen()
        waitFor { screen.text(R.id.tvLatest) == "1.3.0" }
        screen.button().performClick()
        waitFor(120000) { ShadowToast.getTextOfLatestToast() == app.getString(R.string.firmware_update_timeout) }
        // The failed upload leaves the current version as it was.
        assertEquals("1.2.3", screen.text(R.id.tvCurrent))
    }

    @Test
    fun aDownloadThatBreaksOffEndsInTheUpdateErrorOnBothScreens() {
        startServer()
        signIn()
        val device = connect("EAVCHG00042")
        System.setProperty("stub.server.cut", "true")
        val screen = firmwareScreen()
        waitFor { screen.text(R.id.tvLatest) == "1.3.0" }
        screen.button().performClick()
        waitFor { ShadowToast.getTextOfLatestToast() == app.getString(R.string.firmware_update_error) }
        ShadowToast.reset()
        // The battery screen for channel 3 is opened only once that channel reports a battery id.
        waitFor { device.getBatteryChannel(3).getChannelBatteryId() != null }
        val battery = open(BatteryFirmwareUpdateActivity::class.java) { BatteryFirmwareUpdateActivity.launch(it, channelIndex = 3) }
        waitFor { battery.text(R.id.tvLatest) == "1.0.3" }
        battery.button().performClick()
        waitFor { ShadowToast.getTextOfLatestToast() == app.getString(R.string.firmware_update_error) }
        // A further second of looper time lets any late failure surface before the crash log is
        // checked.
        idle(1000)
        // CrashHandler logs under this tag on an uncaught exception, so an empty list means
        // neither failed download crashed the app.
        assertEquals(emptyList<Any>(), ShadowLog.getLogsForTag("CrashHandler"))
        assertEquals("1.2.3", screen.text(R.id.tvCurrent))
    }

    @Test
    fun withoutFirmwareInfoTheButtonAsksToFetchItAgain() {
        startServer()
        signIn()
        connect("EAVGHG00044")
        StubServer.stop()
        // Type 8 opens the screen as for a generator, while the server is stopped.
        val screen = firmwareScreen(8)
        // The fetch fails while the server is away.
        waitFor { ShadowDialog.getLatestDialog()?.isShowing == false }
        // The server is restarted and reset as at the start, then signed in again before the
        // button is pressed.
        startServer()
        signIn()
        screen.button().performClick()
        // With no firmware info, the click shows the dialog that asks to fetch it again instead of
        // starting an update.
        assertTrue(dialogTexts().any { it.startsWith(app.getString(R.string.firmware_reacquire_title)) })
        val ok = app.getString(android.R.string.ok)
        // views walks every view of the dialog, so the OK text leads to the view that is clicked.
        views(ShadowDialog.getLatestDialog().window!!.decorView).first { it is TextView && it.text == ok }.performClick()
        waitFor { screen.text(R.id.tvLatest) == "2.2.0" }
        assertEquals("2.1.0", screen.text(R.id.tvCurrent))
        assertTrue(screen.button().isEnabled)
    }

    /**
     * Flattens a view tree depth first, with each view before its children and no visibility
     * filter.
     */
    private fun views(view: View): List<View> =
        listOf(view) + ((view as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { views(g.getChildAt(it)) } } ?: emptyList())

    /** The package the server holds for a product type. */
    private fun firmwarePackage(productType: Int): File =
        StubServer.firmware().filter { it.productType == productType }.maxByOrNull { it.version }!!.file.toFile()

    /**
     * A temporary file holding bytes, removed when the JVM exits, for the parser, which takes a
     * File.
     */
    private fun file(bytes: ByteArray) = File.createTempFile("firmware", ".bin").apply { deleteOnExit(); writeBytes(bytes) }

    @Test
    fun aPackageWithABadHeadOrCrcIsRefused() {
        startServer()
        val good = firmwarePackage(6).readBytes()
        val parsed = FirmwareDescriptor().apply { parseFirmwareDescriptor(firmwarePackage(6)) }
        assertEquals(3000L, parsed.componentDescriptors[0].length)
        // Byte 500 is raised by one, so the stored CRC no longer matches the contents.
        val badCrc = good.clone().also { it[500] = (it[500] + 1).toByte() }
        assertThrows(FirmwareFileCRCException::class.java) { FirmwareDescriptor().parseFirmwareDescriptor(file(badCrc)) }
        // A wrong head under a CRC that matches it.
        val badHead = good.clone().also { it[0] = 0x55 }
        val crc = CRC32Utils.calculateBlockCRC32(badHead, 0, badHead.size - 8)
        // The CRC over all but the last 8 bytes is written into the last 4, lowest byte first: a
        // CRC of 0x11223344 becomes 44 33 22 11.
        for (i in 0 until 4) badHead[badHead.size - 4 + i] = (crc shr (8 * i)).toByte()
        assertThrows(FirmwareFileHeadErrorException::class.java) { FirmwareDescriptor().parseFirmwareDescriptor(file(badHead)) }
    }

    @Test
    fun aPayloadTheDeviceMissedIsSentAgain() {
        startServer()
        val device = connect("EAVCHG00042")
        // The last, short chunk of the charger's package loses its last payload once.
        System.setProperty("sim.firmware.drop", "2:3")
        // The upload runs on the main dispatcher, and get idles up to 120000 ms of looper time;
        // the new version is then waited for separately.
        GlobalScope.async(Dispatchers.Main) { device.firmwareUpdate(firmwarePackage(6)) }.get(120000)
        waitFor { device.firmwareVersion() == "1.3.0" }
        // The battery upload goes to the battery of the channel last asked about, as BatteryActivity asks.
        System.setProperty("sim.firmware.drop", "0:9")
        GlobalScope.async(Dispatchers.Main) {
            device.requestChargeChannelStatus(0)
            device.getBatteryChannel(0).firmwareUpdate(firmwarePackage(4))
        }.get(120000)
        waitFor { device.getBatteryChannel(0).firmwareVersion == "1.0.3" }
    }

    @Test
    fun aChunkSummaryLeftUnansweredEndsTheUpdateInTheTimeout() {
        startServer()
        val device = connect("EAVCHG00042")
        // The device acks the first chunk's summary of each upload but never answers it.
        System.setProperty("sim.firmware.drop", "0:summary")
        val charger = GlobalScope.async(Dispatchers.Main) { device.firmwareUpdate(firmwarePackage(6)) }
        // get rethrows the deferred's own failure, so this passes only if the update ends in a
        // timeout cancellation within the 60000 ms wait. An update still running when the wait
        // ends would fail the wait's check instead.
        assertThrows(TimeoutCancellationException::class.java) { charger.get(60000) }
        val battery = GlobalScope.async(Dispatchers.Main) {
            device.requestChargeChannelStatus(0)
            device.getBatteryChannel(0).firmwareUpdate(firmwarePackage(4))
        }
        assertThrows(TimeoutCancellationException::class.java) { battery.get(60000) }
    }
}
