package com.galronix.sc.app.ui

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ListView
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.galronix.app.sc.R
import com.galronix.sc.app.AppTestSupport.grantPermissions
import com.galronix.sc.app.AppTestSupport.idle
import com.galronix.sc.app.AppTestSupport.settle
import com.galronix.sc.app.AppTestSupport.signIn
import com.galronix.sc.app.AppTestSupport.startServer
import com.galronix.sc.app.AppTestSupport.texts
import com.galronix.sc.app.AppTestSupport.waitFor
import com.galronix.sc.app.activity.DeviceListDialog
import com.galronix.sc.app.activity.MainActivity
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import com.galronix.lib.charger.ChargerService

/** The user's steps through the device screens, from MainActivity on. */
object Screens {

    /** Signs in as the account and shows MainActivity with its saved cards. */
    fun main(account: String = "pilot01"): MainActivity {
        startServer()
        grantPermissions()
        signIn(account)
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // The screen settles as a user sees it: person info and roles from the server, its saved
        // cards from the database on another thread
        settle()
        repeat(100) {
            idle(50)
            Thread.sleep(5)
        }
        return main
    }

    /** btnScan: the device list once its scan has ended. */
    fun scan(main: MainActivity): DeviceListDialog {
        main.findViewById<Button>(R.id.btnScan).performClick()
        idle(2500)
        return main.supportFragmentManager.fragments.filterIsInstance<DeviceListDialog>().single()
    }

    /**
     * Each row the device list shows, with its position: from the top once its window has drawn a
     * frame, scrolling down as a user does.
     */
    private fun shownRows(dialog: DeviceListDialog): Sequence<Pair<Int, View>> = sequence {
        val list = dialog.requireView().findViewById<ListView>(R.id.mLvDevice)
        idle(100)
        while (list.canScrollList(-1)) {
            list.scrollListBy(-list.height / 2)
            idle(50)
        }
        val seen = HashSet<Int>()
        while (true) {
            for (i in 0 until list.childCount) {
                val position = list.firstVisiblePosition + i
                if (seen.add(position)) yield(position to list.getChildAt(i))
            }
            if (!list.canScrollList(1)) break
            list.scrollListBy(list.height / 2)
            idle(50)
        }
    }

    /** The names of the rows the device list shows. */
    fun names(dialog: DeviceListDialog): List<String> = shownRows(dialog).map { text(it.second, R.id.tvName) }.toList()

    /** Taps the shown row with the name. */
    fun tapDevice(dialog: DeviceListDialog, name: String) {
        val (position, row) = checkNotNull(shownRows(dialog).firstOrNull { text(it.second, R.id.tvName) == name }) { "no row shows $name" }
        val list = row.parent as ListView
        list.performItemClick(row, position, list.adapter.getItemId(position))
    }

    /** The screen the activity started, shown as the system would show it. */
    fun <T : Activity> next(from: Activity, type: Class<T>): T {
        waitFor { shadowOf(from).peekNextStartedActivity() != null }
        val intent: Intent = shadowOf(from).nextStartedActivity
        check(intent.component!!.className == type.name) { "started ${intent.component}" }
        val screen = Robolectric.buildActivity(type, intent).setup().get()
        idle(3000)
        return screen
    }

    /** Main → btnScan → the device's row: its screen, once it shows what the device reported. */
    fun <T : Activity> open(name: String, type: Class<T>, account: String = "pilot01"): T {
        val main = main(account)
        tapDevice(scan(main), name)
        return next(main, type)
    }

    /** Taps the row (of a list, or a clickable group) that shows the text. */
    fun tap(root: View, text: String) {
        fun find(v: View): View? = when {
            (v.parent is RecyclerView || v.isClickable) && text in texts(v) -> v
            v is ViewGroup -> (0 until v.childCount).firstNotNullOfOrNull { find(v.getChildAt(it)) }
            else -> null
        }
        checkNotNull(find(root)) { "no row with $text in ${texts(root)}" }.performClick()
        idle(500)
    }

    /** The texts of each row of a list, as shown. */
    fun rows(list: RecyclerView): List<List<String>> =
        (0 until list.childCount).map { texts(list.getChildAt(it)) }

    /** The text of the latest toast, a plain one or one with a view of its own. */
    fun toast(): String? = ShadowToast.getLatestToast()?.let { t -> t.view?.let { texts(it).joinToString() } ?: ShadowToast.getTextOfLatestToast() }

    /** Closes the link and waits until the app has seen it closed. */
    fun disconnect() {
        val closed = ChargerService.closeFuture()
        ChargerService.disconnectBLE()
        waitFor { closed.isCompleted }
        idle(1000)
    }

    fun <T> fragment(screen: FragmentActivity, type: Class<T>): T =
        screen.supportFragmentManager.fragments.filterIsInstance(type).single()

    fun text(root: View, id: Int): String = root.findViewById<TextView>(id).text.toString()
}
