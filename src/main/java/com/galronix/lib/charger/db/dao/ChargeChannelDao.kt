/*
 * Room DAO over charge_channels with capped reads, replacing inserts, and deletes by one row id or
 * many.
 */
package com.galronix.lib.charger.db.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.galronix.lib.charger.db.ChargeChannelInfo

/**
 * Name: ChargeChannelDao
 * Description: 充电通道存储
 */
@Dao
abstract class ChargeChannelDao {

    /**
     * There is no ORDER BY, so which count rows come back is left to SQLite.
     */
    @Query("SELECT * FROM charge_channels limit :count")
    abstract suspend fun list(count: Int): MutableList<ChargeChannelInfo>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract suspend fun insert(smartBatteryInfo: ChargeChannelInfo)

    @Query("DELETE FROM charge_channels WHERE `_id` = :id")
    abstract suspend fun delete(id: Long)

    /**
     * Room expands the list into one bound parameter per id.
     */
    @Query("DELETE FROM charge_channels WHERE `_id` IN (:ids)")
    abstract suspend fun delete(ids: MutableList<Long>)
}
