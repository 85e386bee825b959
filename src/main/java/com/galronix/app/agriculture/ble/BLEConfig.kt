/*
 * Holds mutable shared settings for BLE traffic: service, notify and write UUIDs, a packet size
 * and an interval.
 */
package com.galronix.app.agriculture.ble

/** config of BLE communication **/
object BLEConfig {
    var BLE_COMMUNICATION_INTERVAL:Long = 50
    var UUID_SERVICE = "6E400001-B5A3-F393-E0A9-E50E24DCCA9E"
    var UUID_NOTIFY  = "6E400003-B5A3-F393-E0A9-E50E24DCCA9E"
    var UUID_WRITE   = "6E400002-B5A3-F393-E0A9-E50E24DCCA9E"
    var MTU = 203
}
