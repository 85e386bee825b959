/*
 * Exercises LoginActivity against StubServer: logIn fills the account and password fields and taps
 * the login button, and each test then reads UserToken, the toast and any started activity.
 * Requests to the server finish asynchronously, so those outcomes are polled with waitFor. Checks
 * that reject input before any request need only a short idle. UserToken is the shared state every
 * assert reads, and the tests assume it starts signed out.
 */
package com.galronix.sc.app

import android.widget.EditText
import com.galronix.app.sc.R
import com.galronix.app.sdk_retrofit.token.UserToken
import com.galronix.sc.app.AppTestSupport.grantPermissions
import com.galronix.sc.app.AppTestSupport.idle
import com.galronix.sc.app.AppTestSupport.startServer
import com.galronix.sc.app.AppTestSupport.waitFor
import com.galronix.sc.app.activity.LoginActivity
import com.galronix.sc.app.activity.MainActivity
import com.galronix.sc.app.activity.WelcomeActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

class LoginTest : AppTest() {

    private fun logIn(login: LoginActivity, account: String, password: String) {
        login.findViewById<EditText>(R.id.etAccount).setText(account)
        login.findViewById<EditText>(R.id.etPassword).setText(password)
        login.findViewById<android.view.View>(R.id.btnLogin).performClick()
    }

    @Test
    fun loginFromWelcomeStoresUserAndTokensThenOpensMain() {
        startServer()
        grantPermissions()
        val welcome = Robolectric.buildActivity(WelcomeActivity::class.java).setup().get()
        // peekNextStartedActivity leaves the intent in place, so nextStartedActivity below can
        // still take it.
        waitFor { shadowOf(welcome).peekNextStartedActivity() != null }
        val login = Robolectric.buildActivity(LoginActivity::class.java, shadowOf(welcome).nextStartedActivity).setup().get()
        logIn(login, "pilot01", "secret")
        waitFor { shadowOf(login).peekNextStartedActivity() != null }
        // Success both starts MainActivity and finishes the login screen.
        assertEquals(MainActivity::class.java.name, shadowOf(login).nextStartedActivity.component!!.className)
        assertTrue(login.isFinishing)
        // 10001 is the id the server returns for this account; the other tests of this suite
        // assert the same id for it.
        assertEquals(10001, UserToken.userId)
        assertEquals("pilot01", UserToken.userName)
        assertNotNull(UserToken.accessToken)
        assertNotNull(UserToken.refreshToken)
        assertTrue(UserToken.isLogin())
        assertEquals(login.getString(R.string.login_success), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun accountAndPasswordChecksStopTheLoginWithTheirMessage() {
        startServer()
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        // Each row holds an account, a password and the message expected: an empty account, an
        // e-mail form the app rejects, an account with a space and punctuation, and an empty
        // password.
        for ((account, password, message) in listOf(
            Triple("", "secret", R.string.hint_input_account),
            Triple("tester@example", "secret", R.string.account_email_illegal),
            Triple("pilot 01!", "secret", R.string.account_illegal),
            Triple("pilot01", "", R.string.hint_input_password),
        )) {
            logIn(login, account, password)
            // Half a second is enough because these rows are rejected before any request is sent.
            idle(500)
            // The account is the assertion message, so a failing row names itself.
            assertEquals(account, login.getString(message), ShadowToast.getTextOfLatestToast())
            // No rejected row may leave a session behind.
            assertFalse(UserToken.isLogin())
        }
        // An e-mail account of the right form goes on to the server
        logIn(login, "tester@example.com", "secret")
        waitFor { UserToken.isLogin() }
        // A different id from pilot01's shows the e-mail account signed in as its own user.
        assertEquals(10003, UserToken.userId)
    }

    @Test
    fun anUnknownAccountShowsTheServersReason() {
        startServer()
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        logIn(login, "nobody", "secret")
        // Polls for that exact text, which the app maps from the server's error.
        waitFor { ShadowToast.getTextOfLatestToast() == login.getString(R.string.login_auth_user_not_found) }
        assertFalse(UserToken.isLogin())
        // A failed login starts no other screen.
        assertEquals(null, shadowOf(login).peekNextStartedActivity())
    }
}
