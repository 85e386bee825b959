package com.galronix.sc.app

import android.Manifest
import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.galronix.app.gs.general.encryption.RSA
import com.galronix.app.sdk_retrofit.retrofit.RetrofitManager
import com.galronix.app.sdk_retrofit.service.LoginService
import com.galronix.app.sdk_retrofit.token.UserToken
import com.galronix.lib.charger.component.charger.DBBgendService
import com.galronix.sc.app.util.UniqueID
import com.galronix.stub.server.StubServer
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.channels.ConflatedBroadcastChannel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import okhttp3.OkHttpClient
import org.junit.After
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration
import java.util.concurrent.atomic.AtomicBoolean

/**
 * What the tests share: the main looper's clock, waits that keep it running, the host's part
 * (permissions the user allows) and the stand-in server.
 */
object AppTestSupport {

    /** Runs the main looper for ms of its clock. */
    fun idle(ms: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /** Runs the main looper until done says so; background threads (network, Room) get real time too. */
    fun waitFor(timeoutMs: Long = 30000, done: () -> Boolean) {
        var waited = 0L
        while (!done() && waited < timeoutMs) {
            idle(50)
            Thread.sleep(5)
            waited += 50
        }
        check(done()) { "still waiting after $timeoutMs ms" }
    }

    /**
     * Lets the app's calls to the server land in this run: waits (in real time) until none of its
     * clients has a call on the way and what their answers started has run on the main looper.
     */
    fun settle() {
        val clients = runCatching {
            with(RetrofitManager) { listOf(loginRetrofit, gsManagerRetrofit, deviceReportRetrofit, fileRetrofit, oosRetrofit) } +
                DBBgendService.retrofit
        }.getOrDefault(emptyList()).map { (it.callFactory() as OkHttpClient).dispatcher() }
        val end = System.currentTimeMillis() + 30000
        do {
            while (clients.any { it.runningCallsCount() > 0 } && System.currentTimeMillis() < end) {
                idle(10)
                Thread.sleep(10)
            }
            idle(100)
        } while (clients.any { it.runningCallsCount() > 0 } && System.currentTimeMillis() < end)
    }

    fun <T> Deferred<T>.get(timeoutMs: Long = 30000): T {
        waitFor(timeoutMs) { isCompleted }
        return getCompleted()
    }

    fun <T> Flow<T>.firstOnMain(predicate: (T) -> Boolean = { true }): Deferred<T> =
        GlobalScope.async(Dispatchers.Main) { first { predicate(it) } }

    /** The permissions WelcomeActivity asks for, allowed as a user would. */
    fun grantPermissions() = shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
        Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
        Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION,
        Manifest.permission.ACCESS_COARSE_LOCATION
    )

    /** The stand-in server, fresh for each test. */
    fun startServer() {
        StubServer.start()
        StubServer.reset()
    }

    /** Logs in at the stand-in server and stores the session the way LoginActivity does. */
    fun signIn(account: String = "pilot01") {
        val result = RetrofitManager.getLoginService(LoginService::class.java)
            .login(account, RSA.RSAEncodeStr("any"), UniqueID.get(RuntimeEnvironment.getApplication()), "").get().result!!
        UserToken.userId = result.userId
        UserToken.userName = account
        UserToken.login(result.accessToken!!, result.refreshToken)
    }

    /** The texts of the visible views of a screen, as a user reads them. */
    fun texts(activity: Activity): List<String> = texts(activity.window.decorView)

    fun texts(view: View): List<String> = when {
        view.visibility != View.VISIBLE -> emptyList()
        view is TextView -> listOf(view.text.toString()).filter { it.isNotBlank() }
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}

/**
 * Each test is one run of the app, as a new process on a device would be: App.onCreate runs anew
 * and its login flag is let go at the end; the log capture of the first run goes on for all.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    @After
    fun endProcess() {
        AppTestSupport.settle()
        // The login state lives in memory for the process: the next one starts signed out, with no
        // sign-out news left for the watcher its App sets up
        UserToken::class.java.getDeclaredField("loginState").apply { isAccessible = true }.set(null, AtomicBoolean(false))
        @Suppress("UNCHECKED_CAST")
        (UserToken::class.java.getDeclaredField("tokenChannel").apply { isAccessible = true }.get(null) as ConflatedBroadcastChannel<Boolean>).offer(true)
    }
}
