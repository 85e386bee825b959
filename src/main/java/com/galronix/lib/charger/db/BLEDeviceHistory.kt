/*
 * Room row keyed by userId, so each user holds a single last-connected BLE record.
 */
package com.galronix.lib.charger.db

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "ble_device_history")
class BLEDeviceHistory {

    @PrimaryKey
    var userId: Int = 0
    var lastConnectTime: Long = 0
    var bleName: String = ""

}
