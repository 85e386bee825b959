/*
 * Checks the app update paths against a server whose release data is a copy of stubs/server-data,
 * edited to announce a newer version. serveNewerRelease stops the running server, writes the
 * edited copy to a temp directory, points stub.server.data at it and starts again. The @After
 * stops the server and clears that property, so later tests see the shipped data. The tests read
 * the update dialog MainActivity shows, then follow the personal centre's version screen into
 * UpdateActivity's download and hand-off to the installer.
 */
package com.galronix.sc.app

import android.app.AlertDialog
import android.content.Intent
import android.os.Environment
import android.widget.Button
import android.widget.TextView
import com.galronix.app.sc.R
import com.galronix.sc.app.AppTestSupport.idle
import com.galronix.sc.app.AppTestSupport.signIn
import com.galronix.sc.app.AppTestSupport.startServer
import com.galronix.sc.app.AppTestSupport.texts
import com.galronix.sc.app.AppTestSupport.waitFor
import com.galronix.sc.app.activity.FirmwareUpdateActivity
import com.galronix.sc.app.activity.MainActivity
import com.galronix.sc.app.activity.PersonalCenterActivity
import com.galronix.sc.app.update.UpdateActivity
import com.galronix.stub.server.StubServer
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.nio.file.Files
import java.nio.file.Paths

class UpdateTest : AppTest() {

    /** The stand-in server with a newer release than the app's own, forced or not. */
    private fun serveNewerRelease(mustUpdate: Int) {
        // Stopped first, so the start below is a fresh one made after the property is set.
        StubServer.stop()
        val data = Files.createTempDirectory("server-data")
        val shipped = Paths.get("stubs/server-data")
        // skip(1) drops the root itself, and walk lists each directory before its contents, so
        // folders exist before their files are copied.
        Files.walk(shipped).skip(1).forEach { Files.copy(it, data.resolve(shipped.relativize(it).toString())) }
        val version = data.resolve("app-version.properties")
        // Each replace takes effect only on an exact match: versionCode becomes 102002200, the
        // name 1.2.30, and mustUpdate the argument.
        Files.writeString(version, Files.readString(version)
            .replace("versionCode=102002107", "versionCode=102002200").replace("name=1.2.22", "name=1.2.30")
            .replace("mustUpdate=0", "mustUpdate=$mustUpdate"))
        System.setProperty("stub.server.data", data.toString())
        startServer()
    }

    @After
    fun serveTheShippedData() {
        StubServer.stop()
        System.clearProperty("stub.server.data")
    }

    private fun updateDialogOnMain(): AlertDialog {
        signIn()
        // Remembers the previous dialog so the wait ends only on a new AlertDialog, which matters
        // when this is called twice in one test.
        val before = ShadowDialog.getLatestDialog()
        Robolectric.buildActivity(MainActivity::class.java).setup()
        waitFor { ShadowDialog.getLatestDialog().let { it is AlertDialog && it !== before } }
        return ShadowDialog.getLatestDialog() as AlertDialog
    }

    @Test
    fun aForcedUpdateCannotBeSetAsideAnOptionalOneCan() {
        serveNewerRelease(1)
        val forced = updateDialogOnMain()
        val app = RuntimeEnvironment.getApplication()
        // A forced update cannot be cancelled and offers exit and update.
        assertFalse(shadowOf(forced).isCancelable)
        assertTrue(texts(forced.window!!.decorView).containsAll(listOf(app.getString(R.string.exit_app), app.getString(R.string.soft_update))))
        assertTrue(texts(forced.window!!.decorView).any { "1.2.30" in it })

        // Restarts the server with optional data within the same test; the dialog wait skips the
        // forced dialog.
        serveNewerRelease(0)
        val optional = updateDialogOnMain()
        assertTrue(shadowOf(optional).isCancelable)
        assertTrue(texts(optional.window!!.decorView).contains(app.getString(R.string.soft_update_later)))
        // Update hands the download link on
        optional.getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
        idle()
        val view = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, view.action)
        // The link still names 1.2.22 because the edits change only the version fields, not the
        // download address.
        assertTrue(view.dataString!!.endsWith("/ms/download/app-1.2.22.apk"))
    }

    @Test
    fun softwareUpdateScreenShowsVersionsAndUpdateActivityHandsTheDownloadedPackageToTheInstaller() {
        serveNewerRelease(0)
        signIn()
        val center = Robolectric.buildActivity(PersonalCenterActivity::class.java).setup().get()
        center.findViewById<android.view.View>(R.id.llVersionUpdate).performClick()
        val screen = Robolectric.buildActivity(FirmwareUpdateActivity::class.java, shadowOf(center).nextStartedActivity).setup().get()
        // "---" is the placeholder until the latest version arrives.
        waitFor { screen.findViewById<TextView>(R.id.tvLatest).text.toString() != "---" }
        assertTrue(screen.findViewById<Button>(R.id.btnUpdate).isEnabled)
        assertEquals("V1.2.22", screen.findViewById<TextView>(R.id.tvCurrent).text.toString())
        assertEquals("V1.2.30", screen.findViewById<TextView>(R.id.tvLatest).text.toString())
        // No app opens the link on this device: the app downloads it itself
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true)
        screen.findViewById<Button>(R.id.btnUpdate).performClick()
        idle()
        val update = shadowOf(screen).nextStartedActivity
        assertEquals(UpdateActivity::class.java.name, update.component!!.className)
        // UpdateActivity receives the new version's name as an extra.
        assertEquals("1.2.30", update.getStringExtra("versionName"))

        // It downloads the package from the announced address and hands it to the phone's installer
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false)
        val download = Robolectric.buildActivity(UpdateActivity::class.java, update).setup().get()
        waitFor { shadowOf(download).peekNextStartedActivity() != null }
        assertEquals("application/vnd.android.package-archive", shadowOf(download).nextStartedActivity.type)
        // The saved file must equal the shipped package byte for byte, stored in external
        // Downloads under the new version's name.
        assertArrayEquals(Files.readAllBytes(Paths.get("stubs/server-data/download/app-1.2.22.apk")),
            File(download.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "app-1.2.30.apk").readBytes())
    }
}
