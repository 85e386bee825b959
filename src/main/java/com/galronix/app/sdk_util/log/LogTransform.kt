/*
 * Writes Android log lines prefixed with the thread name, and derives a tag from the caller's
 * stack frame when none is given. Logger calls into it, and getTag depends on that exact call
 * depth.
 */
package com.galronix.app.sdk_util.log

import android.os.Build
import android.util.Log
import java.util.regex.Pattern

object LogTransform {

    private const val MAX_TAG_LENGTH = 23

    /**
     * The frames in getTag's trace are: 0 getTag, 1 log or loge, 2 the Logger companion method, 3
     * its caller. Calling log directly makes index 3 point one frame past the real caller.
     */
    private const val CALL_STACK_INDEX = 3

    private val ANONYMOUS_CLASS = Pattern.compile("(\\$\\d+)+$")

    fun log(priority: Int, tag: String?, message: String) {
        val newTag = tag ?: getTag()
        val thread = Thread.currentThread()
        val threadName = thread.name

        // A priority outside VERBOSE to ASSERT matches no branch, and nothing is logged.
        when (priority) {
            Log.VERBOSE -> Log.v(newTag, "[$threadName] $message")
            Log.DEBUG -> Log.d(newTag, "[$threadName] $message")
            Log.INFO -> Log.i(newTag, "[$threadName] $message")
            Log.WARN -> Log.w(newTag, "[$threadName] $message")
            Log.ERROR -> Log.e(newTag, "[$threadName] $message")
            Log.ASSERT -> Log.wtf(newTag, "[$threadName] $message")
        }
    }

    fun loge(tag: String?, message: String, t: Throwable) {
        val newTag = tag ?: getTag()
        // Unlike log, this path adds no thread name.
        Log.e(newTag, message, t)
    }

    /**
     * Builds a tag from the `element`: the class name without any anonymous class suffixes
     * (e.g., `Foo$1` becomes `Foo`), followed by the method name and line number.
     */
    fun createStackElementTag(element: StackTraceElement): String {
        var tag = element.className
        val m = ANONYMOUS_CLASS.matcher(tag)
        if (m.find()) {
            tag = m.replaceAll("")
        }
        val className = tag.substring(tag.lastIndexOf('.') + 1)
        val fullTag = className + "$" + element.methodName + "-" + element.lineNumber
        // Below API 24, a tag longer than 23 characters is cut to its first 23.
        return if (fullTag.length > MAX_TAG_LENGTH && Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            fullTag.substring(0, MAX_TAG_LENGTH)
        } else {
            fullTag
        }
    }

    /**
     * @throws IllegalStateException
     */
    fun getTag(): String {
        val stackTrace = Throwable().stackTrace
        check(stackTrace.size > CALL_STACK_INDEX) { "Synthetic stacktrace didn't have enough elements: are you using proguard?" }
        return createStackElementTag(stackTrace[CALL_STACK_INDEX])
    }
}
