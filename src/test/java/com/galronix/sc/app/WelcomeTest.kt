package com.galronix.sc.app

import com.galronix.sc.app.AppTestSupport.grantPermissions
import com.galronix.sc.app.AppTestSupport.waitFor
import com.galronix.sc.app.AppTestSupport.startServer
import com.galronix.sc.app.activity.LoginActivity
import com.galronix.sc.app.activity.WelcomeActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class WelcomeTest : AppTest() {
    @Test
    fun withoutSessionWelcomeHandsOnToLogin() {
        startServer()
        grantPermissions()
        val welcome = Robolectric.buildActivity(WelcomeActivity::class.java).setup().get()
        // The permission check answers from a background task, then the screen waits its 3 s
        waitFor { shadowOf(welcome).peekNextStartedActivity() != null }
        assertEquals(LoginActivity::class.java.name, shadowOf(welcome).nextStartedActivity.component!!.className)
    }
}
