/*
 * Names which of TimeoutHandler's three timers has expired.
 */
package com.galronix.lib.charger.handler

enum class TimeoutAction {
    READ_TIMEOUT,
    WRITE_TIMEOUT,
    TOTAL_TIMEOUT,
}
