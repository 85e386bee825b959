/*
 * Drives the log upload screen end to end under Robolectric against StubServer. The setup signs
 * in, sets all-files access through the AppOps shadow and writes log files into the app's log
 * folders; the test then picks dates in the dialogs and taps commit. The helpers rely on call
 * order: signIn needs startServer first because it fetches person info from the server, and pick
 * and commit idle the looper so the dialog result or toast exists before asserts read it. The
 * tests cover a successful zip with its server report, an empty range, each validation message in
 * turn, and LogUploadModel's file selection and zip naming when called directly.
 */
package com.galronix.sc.app

import android.app.AppOpsManager
import android.app.DatePickerDialog
import android.content.DialogInterface
import android.net.ConnectivityManager
import android.view.View
import android.widget.TextView
import com.galronix.app.sc.R
import com.galronix.app.sdk_retrofit.retrofit.RetrofitManager
import com.galronix.app.sdk_retrofit.service.LoginService
import com.galronix.app.sdk_util.config.AppConfig
import com.galronix.app.sdk_util.config.LogConfig
import com.galronix.app.sdk_util.log.LogCatHelper
import com.galronix.app.sdk_util.utils.DbUtil
import com.galronix.sc.app.AppTestSupport.get
import com.galronix.sc.app.AppTestSupport.idle
import com.galronix.sc.app.AppTestSupport.startServer
import com.galronix.sc.app.AppTestSupport.waitFor
import com.galronix.sc.app.activity.PersonalCenterActivity
import com.galronix.sc.app.ui.log.LogUploadActivity
import com.galronix.sc.app.ui.log.LogUploadModel
import com.galronix.stub.server.StubServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.ByteArrayInputStream
import java.io.File
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.zip.ZipInputStream

class LogUploadTest : AppTest() {

    /**
     * Formats as yyyyMMdd, the stem of each daily log file name and the day part of the zip names
     * matched below.
     */
    private val day = SimpleDateFormat("yyyyMMdd")
    private val app get() = RuntimeEnvironment.getApplication()

    /**
     * Reads the clock anew on each call and shifts by whole days, so -1 is yesterday, 0 today and
     * 1 tomorrow.
     */
    private fun daysFromToday(days: Int) = Calendar.getInstance().apply { add(Calendar.DAY_OF_MONTH, days) }

    /** A session stored as LoginActivity stores it, and the real name as MainActivity stores it. */
    /** Signed in, with the real name stored as MainActivity stores it. */
    private fun signIn(account: String) {
        // The blocking getPersonInfo call needs the server already running, and the non-null
        // assertion makes a missing result fail here rather than deep inside the upload.
        AppTestSupport.signIn(account)
        DbUtil.saveUserName(RetrofitManager.getManagerService(LoginService::class.java).getPersonInfo().get().result!!.realName)
    }

    /** All-files access as the user leaves it in the system settings. */
    private fun allFilesAccess(mode: Int) = shadowOf(app.getSystemService(AppOpsManager::class.java))
        .setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, app.applicationInfo.uid, app.packageName, mode)

    /** The upload screen, opened from the personal centre's row. */
    private fun openUploadScreen(): LogUploadActivity {
        // Clicking the row only records the started intent in the activity's shadow; nothing is
        // launched.
        val personal = Robolectric.buildActivity(PersonalCenterActivity::class.java).setup().get()
        personal.findViewById<View>(R.id.llUploadLog).performClick()
        // nextStartedActivity consumes that recorded intent, so the upload screen is built from
        // exactly what the row started.
        return Robolectric.buildActivity(LogUploadActivity::class.java, shadowOf(personal).nextStartedActivity).setup().get()
    }

    private fun pick(screen: LogUploadActivity, row: Int, date: Calendar) {
        // The row must open a DatePickerDialog; the cast below fails if the latest dialog is of
        // another kind.
        screen.findViewById<View>(row).performClick()
        (ShadowDialog.getLatestDialog() as DatePickerDialog).apply {
            // updateDate takes a 0-based month, the same as Calendar.MONTH, so the fields pass
            // straight through.
            updateDate(date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH))
            getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        }
        // Runs the posted work so the row's text reflects the chosen date before anything reads
        // it.
        idle()
    }

    /** Commit, and the toast it shows (the button takes a second tap only after a second). */
    private fun commit(screen: LogUploadActivity): String? {
        screen.findViewById<View>(R.id.btnCommit).performClick()
        // Without this wait, a second commit call in the same test would land inside the
        // one-second lockout and be ignored.
        idle(1000)
        // Null when no toast has been shown.
        return ShadowToast.getTextOfLatestToast()?.toString()
    }

    @Test
    fun uploadsTheChosenDaysLogsAsOneZipAndReportsIt() {
        startServer()
        signIn("pilot01")
        allFilesAccess(AppOpsManager.MODE_ALLOWED)
        val yesterday = day.format(daysFromToday(-1).time)
        val today = day.format(daysFromToday(0).time)
        // Yesterday's file is written by hand with a fixed line so its zip entry can be compared
        // exactly.
        File(LogConfig.SMART_CHARGER_LOG_PATH, "$yesterday.log").writeText("E/App( 1): yesterday\r\n")
        val todayLog = File(LogCatHelper.LOG_DIR_PATH, "$today.log")
        // Today's file is filled by LogCatHelper's capture rather than by the test; this polls up
        // to 120000 ms until it has content, so both days exist before the upload.
        waitFor(120000) { todayLog.length() > 0 }

        val screen = openUploadScreen()
        // Only the start is picked; the zip name asserted below spans yesterday to today, so the
        // untouched end row must already hold today.
        pick(screen, R.id.llStartTime, daysFromToday(-1))
        // The row shows yyyy-MM-dd, while file and zip names use yyyyMMdd.
        assertEquals(SimpleDateFormat("yyyy-MM-dd").format(daysFromToday(-1).time), screen.findViewById<TextView>(R.id.tvStartTime).text.toString())
        // Tapped directly instead of through commit(), because the upload's toast can arrive long
        // after commit's one-second idle.
        screen.findViewById<View>(R.id.btnCommit).performClick()
        // The screen reports and closes once the upload and its report are done
        waitFor(120000) { screen.isFinishing }

        assertEquals("Logs uploaded", ShadowToast.getTextOfLatestToast())
        assertTrue(screen.isFinishing)
        val upload = StubServer.uploads().single()
        // Name shape is sm_PP_, start day, dash, end day, six digits, _log.zip; with start
        // 20240301 and end 20240304 that is sm_PP_20240301-20240304_ followed by six digits and
        // _log.zip.
        assertTrue(upload.fileName(), upload.fileName().matches(Regex("sm_PP_$yesterday-${today}_\\d{6}_log\\.zip")))
        // generateSequence stops at the first null nextEntry, and readBytes reads only the current
        // entry, giving a map from entry name to text.
        val entries = ZipInputStream(ByteArrayInputStream(upload.bytes())).use { zip ->
            generateSequence { zip.nextEntry }.map { it.name to zip.readBytes().decodeToString() }.toMap()
        }
        assertEquals("E/App( 1): yesterday\r\n", entries["$yesterday.log"])
        // Today's entry holds whatever the capture wrote, so only a marker is checked.
        assertTrue(entries["$today.log"]!!.contains("E/APP("))
        val report = StubServer.logReports().single()
        // The report must echo the upload: type "5", the same OSS key and file name, the byte
        // count as a string, and the device IMEI from AppConfig.
        assertEquals(listOf("5", upload.ossKey(), upload.fileName(), upload.bytes().size.toString(), AppConfig.imei),
            listOf(report.type(), report.ossKey(), report.fileName(), report.fileSize(), report.imei()))
    }

    @Test
    fun aRangeWithNoLogsIsReportedAsAFailure() {
        startServer()
        signIn("pilot01")
        allFilesAccess(AppOpsManager.MODE_ALLOWED)
        val screen = openUploadScreen()
        // Both ends sit 30 days back, where this test wrote no log file.
        pick(screen, R.id.llStartTime, daysFromToday(-30))
        pick(screen, R.id.llEndTime, daysFromToday(-30))
        screen.findViewById<View>(R.id.btnCommit).performClick()
        // The default waitFor timeout is enough here because nothing is uploaded.
        waitFor { screen.isFinishing }
        assertEquals("Log upload failed", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun eachCheckShowsItsMessageBeforeAnythingIsSent() {
        startServer()
        // MODE_DEFAULT leaves access ungranted, so the first check fails.
        allFilesAccess(AppOpsManager.MODE_DEFAULT)
        val screen = openUploadScreen()

        assertEquals("Please allow access to all files", commit(screen))
        // Besides the toast, the permission check opens the system page that grants all-files
        // access.
        assertEquals("android.settings.MANAGE_ALL_FILES_ACCESS_PERMISSION", shadowOf(app).nextStartedActivity.action)
        // Granted now so the following commits get past this check.
        allFilesAccess(AppOpsManager.MODE_ALLOWED)

        val connectivity = shadowOf(app.getSystemService(ConnectivityManager::class.java))
        val network = app.getSystemService(ConnectivityManager::class.java).activeNetworkInfo
        // A null active network makes the connectivity check fail; the original is restored next
        // so later checks reach their own message.
        connectivity.setActiveNetworkInfo(null)
        assertEquals("No network connection", commit(screen))
        connectivity.setActiveNetworkInfo(network)

        // The start is still at its default, so an end of yesterday puts the start after the end.
        pick(screen, R.id.llEndTime, daysFromToday(-1))
        assertEquals("Start date must not be after end date", commit(screen))
        // Both ends are tomorrow, so the order is valid but the start lies in the future.
        pick(screen, R.id.llStartTime, daysFromToday(1))
        pick(screen, R.id.llEndTime, daysFromToday(1))
        assertEquals("Start date must not be after today", commit(screen))
        // Failed validations leave the screen open.
        assertFalse(screen.isFinishing)

        // No stored login: the range is accepted, then nothing is zipped
        pick(screen, R.id.llStartTime, daysFromToday(0))
        pick(screen, R.id.llEndTime, daysFromToday(0))
        // This test never signed in, so the upload fails after validation, and the server must
        // have received no file.
        assertEquals("Log upload failed", commit(screen))
        assertTrue(screen.isFinishing)
        assertEquals(emptyList<Any>(), StubServer.uploads())
    }

    @Test
    fun aRangeSelectsTheLogFilesOfItsDaysAndTheZipIsNamedForThem() {
        // Stored directly, so zip naming here needs no server.
        DbUtil.saveUserName("Pat Pilot")
        val model = LogUploadModel(Robolectric.buildActivity(LogUploadActivity::class.java).setup().get())
        val dir = File(app.filesDir, "logs").apply { mkdirs() }
        // Among six files and a directory named like a day log, only the two plain day files
        // inside the inclusive range 20240302 to 20240303 survive both filters.
        val files = listOf("20240301.log", "20240302.log", "20240303.log", "20240304.log", "20240302.txt", "notes.log")
            .map { File(dir, it).apply { writeText("x") } } + File(dir, "20240303.d.log").apply { mkdir() }

        // gsLogFileFilter is applied first and filterFile second, with the start and end days as
        // yyyyMMdd strings.
        val selected = files.filter(model.gsLogFileFilter).filter { model.filterFile(it, "20240302", "20240303") }
        assertEquals(listOf("20240302.log", "20240303.log"), selected.map { it.name })

        val hhmmss = "_\\d{6}_log\\.zip"
        // A single file gives just its day with no dash.
        assertTrue(model.createGsLogZip(listOf(files[1])).name.matches(Regex("sm_PP_20240302$hhmmss")))
        // Unordered input still yields 20240301-20240304, so the name runs from the earliest to
        // the latest day, not from the list's first to its last.
        assertTrue(model.createGsLogZip(listOf(files[3], files[0], files[2])).name.matches(Regex("sm_PP_20240301-20240304$hhmmss")))
    }
}
