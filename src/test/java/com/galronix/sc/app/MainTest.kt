/*
 * Opens MainActivity signed in as dev01 with device history rows seeded into the charger database.
 * The tests check the profile fetch, the version report, the saved device cards, long-press delete
 * and the back key. openMain waits until three things hold together: a version report has reached
 * the server, the roles are stored, and each seeded name shows on screen. The other tests rely on
 * that wait so the cards exist before they are touched. Card deletion is checked both on screen
 * and in the database through the history DAO.
 */
package com.galronix.sc.app

import android.view.KeyEvent
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.recyclerview.widget.RecyclerView
import com.galronix.app.sc.R
import com.galronix.app.sdk_retrofit.token.UserToken
import com.galronix.lib.charger.component.charger.DBBgendService
import com.galronix.lib.charger.db.BLEDeviceHistory
import com.galronix.sc.app.AppTestSupport.idle
import com.galronix.sc.app.AppTestSupport.signIn
import com.galronix.sc.app.AppTestSupport.startServer
import com.galronix.sc.app.AppTestSupport.texts
import com.galronix.sc.app.AppTestSupport.waitFor
import com.galronix.sc.app.activity.MainActivity
import com.galronix.stub.server.StubServer
import com.google.android.material.snackbar.Snackbar
import com.google.android.material.behavior.SwipeDismissBehavior
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowToast

class MainTest : AppTest() {

    /**
     * A getter, so each use reads the DAO from the current database instance.
     */
    private val history get() = DBBgendService.appDatabase.bleDeviceHistoryDao()

    private fun openMain(vararg saved: String): MainActivity {
        startServer()
        signIn("dev01")
        // Rows go in before the activity is built, so its first load lists them; their userId
        // matches the id the server gives dev01, which the version report confirms below.
        runBlocking { saved.forEach { name -> history.insert(BLEDeviceHistory().apply { userId = 10002; bleName = name }) } }
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // containsAll on an empty list is true, so openMain() with no names waits only for the
        // report and the roles.
        waitFor { StubServer.versionReports().isNotEmpty() && UserToken.roleTypes != null && texts(main).containsAll(saved.toList()) }
        return main
    }

    @Test
    fun mainStoresProfileReportsVersionAndShowsSavedCards() {
        val main = openMain("EAVCHG00042", "EAVGHG00044")
        assertEquals("chaUser,chaDeveloper", UserToken.roleTypes)
        val report = StubServer.versionReports().single()
        assertEquals("10002", report.reportedUserId())
        // The same code the personal centre shows beside version 1.2.22.
        assertEquals("102002107", report.currentVersion())
        assertTrue(texts(main).containsAll(listOf("EAVCHG00042", "EAVGHG00044")))
    }

    private fun snackbarFor(main: MainActivity, card: Int): Snackbar.SnackbarLayout {
        val cards = main.findViewById<RecyclerView>(R.id.recyclerView)
        // The long press offers deletion in a snackbar rather than deleting.
        cards.getChildAt(card).performLongClick()
        idle(500)
        val container = main.findViewById<CoordinatorLayout>(R.id.container)
        // Takes the last snackbar in the container, since an earlier, dismissed one may still be
        // attached.
        return (0 until container.childCount).map { container.getChildAt(it) }.filterIsInstance<Snackbar.SnackbarLayout>().last()
    }

    @Test
    fun longPressOffersDeleteConfirmRemovesCardAndRowSwipeKeepsIt() {
        val main = openMain("EAVCHG00042", "EAVLCH00043")
        // A swipe dismisses the offer: the card stays
        val swiped = snackbarFor(main, 1)
        assertTrue(texts(swiped).contains(main.getString(R.string.delete_warn)))
        val behavior = (swiped.layoutParams as CoordinatorLayout.LayoutParams).behavior as SwipeDismissBehavior<*>
        // Reads the behavior's private listener by reflection and calls onDismiss as a finished
        // swipe would.
        val listener = SwipeDismissBehavior::class.java.getDeclaredField("listener").apply { isAccessible = true }.get(behavior)
        (listener as SwipeDismissBehavior.OnDismissListener).onDismiss(swiped)
        idle(500)
        assertTrue(texts(main).contains("EAVLCH00043"))
        // Confirm deletes the card and its row
        val offer = snackbarFor(main, 1)
        (offer.getChildAt(0) as com.google.android.material.snackbar.SnackbarContentLayout).actionView.performClick()
        // The delete runs off the main thread, so this polls the table until one row is left, then
        // idles so the list redraws.
        waitFor { runBlocking { history.all().size == 1 } }
        idle(500)
        assertFalse(texts(main).contains("EAVLCH00043"))
        assertEquals(listOf("EAVCHG00042"), runBlocking { history.all().map { it.bleName } })
    }

    /** The second press within two seconds ends the process (System.exit), which a test run cannot outlive. */
    @Test
    fun backWarnsOnceAgainAfterTwoSeconds() {
        val main = openMain()
        val back = KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)
        // onKeyDown is called directly, so only the activity's own back handling runs.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back)
        assertEquals(main.getString(R.string.exit_confirm), ShadowToast.getTextOfLatestToast())
        Thread.sleep(2100) // the app reads the wall clock
        // Cleared so the next assert can only see a toast raised by the second press.
        ShadowToast.reset()
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back)
        assertEquals(main.getString(R.string.exit_confirm), ShadowToast.getTextOfLatestToast())
        // A press more than two seconds after the first counts as a first press again, so nothing
        // finishes.
        assertFalse(main.isFinishing)
    }
}
