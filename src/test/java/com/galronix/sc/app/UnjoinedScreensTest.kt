/*
 * Opens ScanActivity directly and taps its manual input entry, which must start InputActivity. It
 * then builds InputActivity from that same intent and taps confirm. Finally it checks that a
 * ResultDialogFragment appears showing the connect-success text.
 */
package com.galronix.sc.app

import com.galronix.app.lib_ui.dialog.tip.ResultDialogFragment
import com.galronix.app.sc.R
import com.galronix.sc.app.AppTestSupport.idle
import com.galronix.sc.app.AppTestSupport.texts
import com.galronix.sc.app.activity.InputActivity
import com.galronix.sc.app.activity.ScanActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** ScanActivity and InputActivity, which nothing in the app starts, still open and work. */
class UnjoinedScreensTest : AppTest() {
    @Test
    fun manualEntryFromTheScanScreenOpensInputWhoseConfirmShowsTheResult() {
        val scan = Robolectric.buildActivity(ScanActivity::class.java).setup().get()
        scan.findViewById<android.view.View>(R.id.tvInputNum).performClick()
        // Consumed here and reused as the launch intent below.
        val started = shadowOf(scan).nextStartedActivity
        assertEquals(InputActivity::class.java.name, started.component!!.className)

        val input = Robolectric.buildActivity(InputActivity::class.java, started).setup().get()
        assertTrue(texts(input).contains(RuntimeEnvironment.getApplication().getString(R.string.manual_input)))
        input.findViewById<android.view.View>(R.id.btnConfirm).performClick()
        // Lets the fragment transaction commit; single() fails if there is no ResultDialogFragment
        // or more than one.
        idle()
        assertTrue(texts(input.supportFragmentManager.fragments.filterIsInstance<ResultDialogFragment>().single().requireView())
            .contains(input.getString(R.string.connect_success)))
    }
}
