/*
 * Event that TimeoutHandler sends to the pipeline when a timer expires.
 */
package com.galronix.lib.charger.handler

class TimeoutEvent(val action: TimeoutAction)
