package com.galronix.sc.app.util

import android.content.Context
import android.util.Log

/**
 * Keeps an uncaught crash in the app's log, then hands it on to the handler that was there before.
 */
class CrashHandler private constructor() : Thread.UncaughtExceptionHandler {

    companion object {
        private const val TAG = "CrashHandler"
        private val instance = CrashHandler()

        fun getInstance() = instance
    }

    private var defaultHandler: Thread.UncaughtExceptionHandler? = null

    fun init(context: Context) {
        if (Thread.getDefaultUncaughtExceptionHandler() === this) return
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler()
        Thread.setDefaultUncaughtExceptionHandler(this)
    }

    override fun uncaughtException(t: Thread, e: Throwable) {
        Log.e(TAG, "crash in thread ${t.name}", e)
        defaultHandler?.uncaughtException(t, e)
    }
}
