package com.galronix.sc.app

import com.galronix.sc.app.AppTestSupport.grantPermissions
import com.galronix.sc.app.AppTestSupport.idle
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
        idle(4000)
        assertEquals(LoginActivity::class.java.name, shadowOf(welcome).nextStartedActivity.component!!.className)
    }
}
