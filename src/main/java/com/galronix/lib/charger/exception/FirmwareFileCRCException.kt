/*
 * Exception for firmware file CRC errors. It extends Exception directly, so catching
 * ChargerProtocolException does not catch it.
 */
package com.galronix.lib.charger.exception

class FirmwareFileCRCException : Exception {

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
