/*
 * Exception hierarchy for charger command protocol errors: an open base class and two nested
 * firmware-transfer subclasses. A caller can catch the base for any protocol failure or a subclass
 * for a specific one. Every constructor only forwards its arguments to the matching Exception
 * constructor.
 */
package com.galronix.lib.charger.exception

/**
 * Name: ChargerProtocolException
 * Description: 充电机命令协议异常
 */
open class ChargerProtocolException : Exception {

    constructor() : super()

    constructor(message: String?) : super(message)

    constructor(message: String?, cause: Throwable?) : super(message, cause)

    constructor(cause: Throwable?) : super(cause)

    /**
     * Passing enableSuppression false drops suppressed exceptions, and passing writableStackTrace
     * false skips capturing the stack trace.
     */
    constructor(
        message: String?,
        cause: Throwable?,
        enableSuppression: Boolean,
        writableStackTrace: Boolean
    ) : super(message, cause, enableSuppression, writableStackTrace)

    /**
     * 设置分包异常
     */
    class FirmwareChunkException : ChargerProtocolException {

        constructor() : super()

        constructor(message: String?) : super(message)

        constructor(message: String?, cause: Throwable?) : super(message, cause)

        constructor(cause: Throwable?) : super(cause)

        constructor(
            message: String?,
            cause: Throwable?,
            enableSuppression: Boolean,
            writableStackTrace: Boolean
        ) : super(message, cause, enableSuppression, writableStackTrace)
    }

    /**
     * 固件包传输响应异常
     */
    class FirmwareResponseException : ChargerProtocolException {

        /**
         * Starts at 0 and no constructor sets it, so whoever throws must assign it after
         * construction for the exception to carry a response code.
         */
        var responseCode: Int = 0

        constructor() : super()

        constructor(message: String?) : super(message)

        constructor(message: String?, cause: Throwable?) : super(message, cause)

        constructor(cause: Throwable?) : super(cause)

        constructor(
            message: String?,
            cause: Throwable?,
            enableSuppression: Boolean,
            writableStackTrace: Boolean
        ) : super(message, cause, enableSuppression, writableStackTrace)
    }
}
