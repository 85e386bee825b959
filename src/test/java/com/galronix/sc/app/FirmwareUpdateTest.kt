package com.galronix.sc.app

import android.app.Activity
import android.content.Context
import android.widget.Button
import android.widget.TextView
import com.galronix.app.gs.general.encryption.RSA
import com.galronix.app.sc.R
import com.galronix.app.sdk_retrofit.retrofit.RetrofitManager
import com.galronix.app.sdk_retrofit.service.LoginService
import com.galronix.app.sdk_retrofit.token.UserToken
import com.galronix.lib.ble.BLEManager
import com.galronix.lib.charger.ChargerDevice
import com.galronix.lib.charger.ChargerDeviceManager
import com.galronix.lib.charger.ChargerService
import com.galronix.sc.app.AppTestSupport.firstOnMain
import com.galronix.sc.app.AppTestSupport.get
import com.galronix.sc.app.AppTestSupport.idle
import com.galronix.sc.app.AppTestSupport.startServer
import com.galronix.sc.app.AppTestSupport.texts
import com.galronix.sc.app.AppTestSupport.waitFor
import com.galronix.sc.app.activity.FirmwareUpdateActivity
import com.galronix.sc.app.util.UniqueID
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/**
 * Firmware updates as a user runs them: the stand-in server's packages, uploaded to the simulated
 * devices, which run the new version after.
 */
class FirmwareUpdateTest : AppTest() {

    private val app get() = RuntimeEnvironment.getApplication()

    @After
    fun tearDown() {
        System.clearProperty("sim.firmware.drop")
        System.clearProperty("sim.firmware.silent")
        ChargerService.disconnectBLE()
        idle(1000)
    }

    /** Signs in as LoginActivity does: the server's tokens go to UserToken. */
    private fun signIn() {
        val login = GlobalScope.async(Dispatchers.Main) {
            RetrofitManager.getLoginService(LoginService::class.java)
                .login("pilot01", RSA.RSAEncodeStr("secret"), UniqueID.get(app), "").await()
        }.get()
        login.checkCode()
        UserToken.userId = login.result!!.userId
        UserToken.userName = "pilot01"
        UserToken.login(login.result!!.accessToken!!, login.result!!.refreshToken)
    }

    private fun connect(name: String): ChargerDevice {
        val bleDevice = BLEManager.scanBLE(name).get()
        val device = ChargerDeviceManager.subscribeCurrentDevice().firstOnMain { it.channel.bleDevice().name == name }
        assertTrue(ChargerService.connectBLE(bleDevice).get())
        return device.get().also { d -> d.subscribeChargerConfiguration().firstOnMain { it.firmwareVersion() != null }.get() }
    }

    /** The screen a caller (here a bare activity) starts, opened with the caller's intent. */
    private fun <T : Activity> open(type: Class<T>, launch: (Context) -> Unit): T {
        val caller = Robolectric.buildActivity(Activity::class.java).setup().get()
        launch(caller)
        return Robolectric.buildActivity(type, shadowOf(caller).nextStartedActivity).setup().get()
    }

    private fun dialogTexts(): List<String> =
        ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.let { texts(it.window!!.decorView) } ?: emptyList()

    @Test
    fun detailFirmwareRowUpdatesTheChargerToTheLatestFirmware() {
        startServer()
        signIn()
        val device = connect("EAVCHG00042")
        val screen = open(FirmwareUpdateActivity::class.java) { FirmwareUpdateActivity.launch(it, FirmwareUpdateActivity.FIRMWARE_UPDATE) }
        val current = screen.findViewById<TextView>(R.id.tvCurrent)
        val button = screen.findViewById<Button>(R.id.btnUpdate)
        waitFor { screen.findViewById<TextView>(R.id.tvLatest).text == "1.3.0" }
        assertEquals("1.2.3", current.text)
        assertTrue(button.isEnabled)
        button.performClick()
        waitFor(120000) { app.getString(R.string.update_finish) in dialogTexts() }
        assertEquals("1.3.0", current.text)
        assertEquals("1.3.0", device.firmwareVersion())
        // Opened again, the screen finds the charger on the latest version.
        val again = open(FirmwareUpdateActivity::class.java) { FirmwareUpdateActivity.launch(it, FirmwareUpdateActivity.FIRMWARE_UPDATE) }
        waitFor { again.findViewById<TextView>(R.id.tvLatest).text == "1.3.0" }
        assertEquals("1.3.0", again.findViewById<TextView>(R.id.tvCurrent).text)
        assertFalse(again.findViewById<Button>(R.id.btnUpdate).isEnabled)
    }
}
