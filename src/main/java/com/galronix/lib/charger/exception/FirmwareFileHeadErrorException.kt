/*
 * Exception for a firmware file header that cannot be parsed. Like FirmwareFileCRCException, it
 * extends Exception directly, outside the ChargerProtocolException hierarchy, and each constructor
 * forwards to Exception.
 */
package com.galronix.lib.charger.exception

/**
 * Name: FirmwareFileHeadErrorException
 * Description: 解析固件文件头异常
 */
class FirmwareFileHeadErrorException : Exception {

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
