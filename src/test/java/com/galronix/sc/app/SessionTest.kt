/*
 * Covers keeping a session alive in two cases. In the first, a second login for the same account
 * under another device id ends this session. In the second, an expired access token is renewed
 * while a connected charger's rows are uploaded. tearDown disconnects BLE and idles a second after
 * each test so a connection does not carry into the next.
 */
package com.galronix.sc.app

import com.galronix.app.gs.general.encryption.RSA
import com.galronix.app.sc.R
import com.galronix.app.sdk_retrofit.retrofit.RetrofitManager
import com.galronix.app.sdk_retrofit.service.LoginService
import com.galronix.app.sdk_retrofit.token.UserToken
import com.galronix.lib.ble.BLEManager
import com.galronix.lib.charger.ChargerService
import com.galronix.sc.app.AppTestSupport.get
import com.galronix.sc.app.AppTestSupport.idle
import com.galronix.sc.app.AppTestSupport.signIn
import com.galronix.sc.app.AppTestSupport.startServer
import com.galronix.sc.app.AppTestSupport.waitFor
import com.galronix.sc.app.activity.LoginActivity
import com.galronix.sc.app.activity.MainActivity
import com.galronix.stub.server.StubServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** Staying signed in: the refresh on 401 and the forced return to login. */
class SessionTest : AppTest() {

    @After
    fun tearDown() {
        ChargerService.disconnectBLE()
        idle(1000)
    }

    @Test
    fun aLoginOnAnotherDeviceEndsThisSessionOnLogin() {
        startServer()
        signIn()
        // Logs the same account in again through the login service under a different device id,
        // which the test expects to invalidate this device's tokens.
        RetrofitManager.getLoginService(LoginService::class.java).login("pilot01", RSA.RSAEncodeStr("any"), "another-phone").get()
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // MainActivity's first request meets the invalidated session, and the activity clears the
        // session and closes.
        waitFor { !UserToken.isLogin() && main.isFinishing }
        idle(500)
        assertNull(UserToken.userId)
        assertEquals(main.getString(R.string.login_auth_user_logged_in_at_other), ShadowToast.getTextOfLatestToast())
        val app = RuntimeEnvironment.getApplication()
        val started = generateSequence { shadowOf(app).nextStartedActivity }.toList()
        assertTrue(started.isNotEmpty())
        // Every intent started, however it names its target, must resolve to LoginActivity.
        started.forEach { assertEquals(LoginActivity::class.java.name, app.packageManager.resolveActivity(it, 0)!!.activityInfo.name) }
    }

    /** Rows of a connected charger go up in batches; an expired access token is renewed on the way. */
    @Test
    fun aConnectedChargersRowsReachTheServerWithTheTokenRenewed() {
        startServer()
        // The property is set only around signIn, so only that session gets one-second tokens;
        // finally clears it even if sign-in throws.
        System.setProperty("stub.server.tokenSeconds", "1")
        try { signIn() } finally { System.clearProperty("stub.server.tokenSeconds") }
        val expired = UserToken.accessToken
        // 1.5 s exceeds the one-second lifetime, so the access token has expired before the first
        // upload.
        Thread.sleep(1500)
        assertTrue(ChargerService.connectBLE(BLEManager.scanBLE("EAVCHG00042").get()).get())
        // Configuration, status and module rows: each upload loop got through
        val kinds = listOf("\"major\"", "\"chargerSystemFault\"", "\"moduleIndex\"")
        waitFor(300000) { kinds.all { kind -> StubServer.reports().any { kind in it.data() } } }
        assertTrue(StubServer.reports().all { it.userId() == 10001L })
        // Charger rows carry 00042, the numeric tail of the scanned name.
        assertTrue(StubServer.reports().filter { it.deviceType() == "CHARGER" }.all { it.deviceId() == "00042" })
        assertTrue(UserToken.isLogin())
        // A changed token shows a refresh happened, and isLogin shows the session survived it.
        assertNotEquals(expired, UserToken.accessToken)
    }
}
