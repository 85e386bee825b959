package com.galronix.stub.host

import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.view.View
import android.widget.EditText
import com.galronix.app.sc.R
import com.galronix.sc.app.AppTestSupport
import com.galronix.stub.server.StubServer
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/**
 * Plays the host for one run of the app under Robolectric; it is not part of the app. It does what
 * the phone and its user do and no more: starts the stand-in server of stubs/server (the simulated
 * devices of stubs/java answer in-process), launches the launcher activity inside the Application
 * App, starts each activity the app asks for (one login screen for its single-task launch mode),
 * allows the permissions that the app's request screen asks for when it asks, hands other apps'
 * links on, and prints what each screen shows (the texts of its visible views, its dialog and
 * toast) as the app moves on.
 *
 * Run: mvn -B test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false
 * Options: -Dapp.account=pilot01 -Dapp.password=any (typed into the login screen and sent),
 * -Dapp.session=true (that account's session stored before the start, as LoginActivity stores it),
 * -Dapp.seconds=20 (how long the app runs).
 * The name is not *Test, so surefire's own run of the tests leaves it out.
 */
@RunWith(RobolectricTestRunner::class)
class AppStart {

    private val app = RuntimeEnvironment.getApplication()
    private val screens = mutableListOf<ActivityController<out Activity>>()
    private var shown = ""
    private val answered = mutableSetOf<Any>()

    @Test
    fun start() {
        val account = System.getProperty("app.account")
        val password = System.getProperty("app.password", "any")
        StubServer.start()
        if (account != null && System.getProperty("app.session") == "true") AppTestSupport.signIn(account)

        open(app.packageManager.getLaunchIntentForPackage(app.packageName)!!)
        var typed = false
        val steps = Integer.getInteger("app.seconds", 20) * 10
        repeat(steps) {
            AppTestSupport.idle(100)
            Thread.sleep(20)
            while (true) open(shadowOf(app).nextStartedActivity ?: break)
            closeFinished()
            val top = screens.lastOrNull()?.get() ?: return@repeat
            show(top)
            allow(top)
            if (!typed && account != null && top.javaClass.simpleName == "LoginActivity") {
                typed = true
                top.findViewById<EditText>(R.id.etAccount).setText(account)
                top.findViewById<EditText>(R.id.etPassword).setText(password)
                println("[user] logs in as $account")
                top.findViewById<View>(R.id.btnLogin).performClick()
            }
        }
        println("[host] end of the run")
    }

    /** Starts the activity an intent names, as the system does. */
    private fun open(intent: Intent) {
        // The system's own permission dialog: allow() gives the user's answer
        if (intent.action == PackageManager.ACTION_REQUEST_PERMISSIONS) return
        val info: ActivityInfo? = app.packageManager.resolveActivity(intent, 0)?.activityInfo
        if (info == null || info.packageName != app.packageName) {
            println("[host] no app here opens $intent")
            return
        }
        val cls = Class.forName(info.name).asSubclass(Activity::class.java)
        if (info.launchMode == ActivityInfo.LAUNCH_SINGLE_TASK) {
            screens.firstOrNull { it.get().javaClass == cls && !it.get().isFinishing }?.let {
                it.newIntent(intent)
                return
            }
        }
        screens.lastOrNull()?.let { if (!it.get().isFinishing) it.pause().stop() }
        screens += Robolectric.buildActivity(cls, intent).setup()
    }

    /** The user allows what the screen's permission request asks for, once it asks. */
    private fun allow(top: Activity) {
        val request = shadowOf(top).lastRequestedPermission ?: return
        if (!answered.add(request)) return
        println("[user] allows ${request.requestedPermissions.joinToString()}")
        shadowOf(app).grantPermissions(*request.requestedPermissions)
        top.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
            IntArray(request.requestedPermissions.size) { PackageManager.PERMISSION_GRANTED })
    }

    /** Ends the finished screens; the one below comes back. */
    private fun closeFinished() {
        val finished = screens.filter { it.get().isFinishing }
        if (finished.isEmpty()) return
        finished.forEach { runCatching { it.pause().stop().destroy() } }
        screens -= finished
        screens.lastOrNull()?.let { runCatching { it.restart().resume() } }
    }

    private fun show(top: Activity) {
        val lines = mutableListOf("=== ${top.javaClass.simpleName}")
        lines += AppTestSupport.texts(top).map { "  $it" }
        ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.let { dialog ->
            lines += AppTestSupport.texts(dialog.window!!.decorView).map { "  [dialog] $it" }
        }
        ShadowToast.getTextOfLatestToast()?.let { lines += "  [toast] $it" }
        val text = lines.joinToString("\n")
        if (text != shown) println(text)
        shown = text
    }
}
