/*
 * Room DAO over ble_device_history that reads every row, deletes by device name and inserts with
 * replace.
 */
package com.galronix.lib.charger.db.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.galronix.lib.charger.db.BLEDeviceHistory

/**
 * Name: BLEDeviceHistoryDao
 * Description: 蓝牙历史
 */
@Dao
abstract class BLEDeviceHistoryDao {

    @Query("SELECT * FROM ble_device_history")
    abstract suspend fun all(): MutableList<BLEDeviceHistory>

    @Query("DELETE FROM ble_device_history WHERE bleName = :bleName")
    abstract suspend fun delete(bleName: String)

    /**
     * REPLACE deletes any row clashing on a primary or unique key, then inserts the new one.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract suspend fun insert(bleDeviceHistory: BLEDeviceHistory)
}
