/*
 * Drives WelcomeActivity under Robolectric through each of the three ways it can hand on. With no
 * stored session it waits and then starts LoginActivity. With a session from signIn it starts
 * MainActivity at once and finishes. With permissions not granted it asks for them through a
 * bridge screen, and a refusal brings up a toast and a settings dialog. Each test reads the
 * started intent from a Robolectric shadow rather than running the next screen.
 */
package com.galronix.sc.app

import android.Manifest
import android.content.pm.PackageManager
import android.os.SystemClock
import com.galronix.app.sc.R
import com.galronix.sc.app.AppTestSupport.grantPermissions
import com.galronix.sc.app.AppTestSupport.idle
import com.galronix.sc.app.AppTestSupport.signIn
import com.galronix.sc.app.AppTestSupport.startServer
import com.galronix.sc.app.AppTestSupport.texts
import com.galronix.sc.app.AppTestSupport.waitFor
import com.galronix.sc.app.activity.LoginActivity
import com.galronix.sc.app.activity.MainActivity
import com.galronix.sc.app.activity.WelcomeActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

class WelcomeTest : AppTest() {
    @Test
    fun withoutSessionWelcomeHandsOnToLogin() {
        startServer()
        grantPermissions()
        // Uptime is read before the screen is built, so the assertion below can require that the
        // hand-off to login comes no sooner than 3000 ms after the start.
        val start = SystemClock.uptimeMillis()
        val welcome = Robolectric.buildActivity(WelcomeActivity::class.java).setup().get()
        // The wait uses peekNextStartedActivity, which leaves the intent queued;
        // nextStartedActivity below then consumes it for the class check.
        waitFor { shadowOf(welcome).peekNextStartedActivity() != null }
        assertTrue(SystemClock.uptimeMillis() - start >= 3000)
        assertEquals(LoginActivity::class.java.name, shadowOf(welcome).nextStartedActivity.component!!.className)
    }

    @Test
    fun withStoredSessionWelcomeGoesStraightToMain() {
        startServer()
        grantPermissions()
        signIn()
        val welcome = Robolectric.buildActivity(WelcomeActivity::class.java).setup().get()
        // There is no wait here, so the intent to MainActivity must already be queued when setup
        // returns; the welcome delay applies only to the path without a session.
        assertEquals(MainActivity::class.java.name, shadowOf(welcome).nextStartedActivity.component!!.className)
        assertTrue(welcome.isFinishing)
    }

    /** The host asks the user through AndPermission's bridge screen; the user refuses. */
    @Test
    fun refusedPermissionShowsItsToastAndTheSettingsDialog() {
        // Neither startServer nor grantPermissions is called, so the permissions are not granted
        // and the screen has to request them.
        val welcome = Robolectric.buildActivity(WelcomeActivity::class.java).setup().get()
        // The permission request is queued on the application's shadow, not on the welcome
        // activity's.
        waitFor { shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null }
        val ask = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        // The system opens the screen the app's manifest declares for the intent
        val screen = RuntimeEnvironment.getApplication().packageManager.resolveActivity(ask, 0)!!.activityInfo.name
        // The bridge screen is built with the very intent the app sent, so its permission request
        // carries the same extras.
        val bridge = Robolectric.buildActivity(Class.forName(screen) as Class<android.app.Activity>, ask).setup().get()
        val request = shadowOf(bridge).lastRequestedPermission
        // Every requested permission is answered with PERMISSION_DENIED, one entry per permission,
        // under the request code the bridge itself used.
        bridge.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
            IntArray(request.requestedPermissions.size) { PackageManager.PERMISSION_DENIED })
        waitFor { ShadowToast.getTextOfLatestToast() == welcome.getString(R.string.access_failure) }
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(texts(dialog.window!!.decorView).contains(welcome.getString(R.string.title_access_failure)))
        assertTrue(Manifest.permission.CAMERA in request.requestedPermissions)
    }
}
