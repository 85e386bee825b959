/*
 * Offers static-style logging whose tag comes from the call site, plus TagLogger for a fixed tag.
 * Both forward the message to LogTransform with a priority.
 */
package com.galronix.app.sdk_util.log

import android.util.Log

open class Logger {

    companion object {

        /**
         * A null tag makes LogTransform.getTag read the caller's frame. This works only while this
         * method sits exactly one frame above that caller.
         */
        fun v(msg: String) {
            LogTransform.log(Log.VERBOSE, null, msg)
        }

        fun d(msg: String) {
            LogTransform.log(Log.DEBUG, null, msg)
        }

        fun i(msg: String) {
            LogTransform.log(Log.INFO, null, msg)
        }

        fun w(msg: String) {
            LogTransform.log(Log.WARN, null, msg)
        }

        fun e(msg: String) {
            LogTransform.log(Log.ERROR, null, msg)
        }

        fun wtf(msg: String) {
            LogTransform.log(Log.ASSERT, null, msg)
        }

        fun e(message: String, t: Throwable) {
            LogTransform.loge(null, message, t)
        }

        /**
         * Returns a new TagLogger on each call.
         */
        fun tag(tag: String): TagLogger {
            return TagLogger(tag)
        }
    }

    class TagLogger(val tag: String) : Logger() {

        /**
         * A tag is always supplied here, so this path never walks the stack.
         */
        fun v(msg: String) {
            LogTransform.log(Log.VERBOSE, tag, msg)
        }

        fun d(msg: String) {
            LogTransform.log(Log.DEBUG, tag, msg)
        }

        fun i(msg: String) {
            LogTransform.log(Log.INFO, tag, msg)
        }

        fun w(msg: String) {
            LogTransform.log(Log.WARN, tag, msg)
        }

        fun e(msg: String) {
            LogTransform.log(Log.ERROR, tag, msg)
        }

        fun wtf(msg: String) {
            LogTransform.log(Log.ASSERT, tag, msg)
        }
    }
}
