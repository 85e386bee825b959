/*
 * Opens the personal centre from MainActivity's person button, checks that it shows the account
 * and the version, then logs out. After logout the session in UserToken must be cleared and both
 * screens finished. LoginActivity must also be among the activities the application started.
 */
package com.galronix.sc.app

import com.galronix.app.sc.R
import com.galronix.app.sdk_retrofit.token.UserToken
import com.galronix.sc.app.AppTestSupport.signIn
import com.galronix.sc.app.AppTestSupport.startServer
import com.galronix.sc.app.AppTestSupport.texts
import com.galronix.sc.app.AppTestSupport.waitFor
import com.galronix.sc.app.activity.LoginActivity
import com.galronix.sc.app.activity.MainActivity
import com.galronix.sc.app.activity.PersonalCenterActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

class PersonalCenterTest : AppTest() {
    @Test
    fun showsAccountAndVersionAndLogsOutToLogin() {
        startServer()
        signIn()
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.findViewById<android.view.View>(R.id.btnPerson).performClick()
        // Built from the intent main recorded, as a real tap would deliver it.
        val center = Robolectric.buildActivity(PersonalCenterActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
        assertTrue(texts(center).containsAll(listOf("pilot01", "EAV 1.2.22 (102002107)")))
        center.findViewById<android.view.View>(R.id.btnLogout).performClick()
        waitFor { !UserToken.isLogin() }
        assertNull(UserToken.userId)
        // The Elvis chain passes only when both tokens are null.
        assertNull(UserToken.accessToken ?: UserToken.refreshToken)
        assertTrue(main.isFinishing && center.isFinishing)
        val app = RuntimeEnvironment.getApplication()
        // Drains every intent started on the application; login need not be the first, hence any.
        val started = generateSequence { shadowOf(app).nextStartedActivity }.toList()
        assertTrue(started.any { it.component?.className == LoginActivity::class.java.name })
    }
}
