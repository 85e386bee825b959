/*
 * Room DAO over ChargerStatus with a newest-first capped listing, a replacing insert, and deletion
 * by one id or a list of ids.
 */
package com.galronix.lib.charger.db.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.galronix.lib.charger.db.ChargerStatus

/**
 * Name: ChargerStatusDao
 * Description: 充电机状态
 */
@Dao
abstract class ChargerStatusDao {

    @Query("SELECT * FROM ChargerStatus order by time desc limit :limit")
    abstract suspend fun list(limit: Int): MutableList<ChargerStatus>

    /**
     * An object whose _id already exists overwrites that row, while a null _id always adds a new
     * row.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract suspend fun insert(chargerStatus: ChargerStatus)

    @Query("DELETE FROM ChargerStatus WHERE `_id` = :id")
    abstract suspend fun delete(id: Long)

    @Query("DELETE FROM ChargerStatus WHERE `_id` IN (:ids)")
    abstract suspend fun delete(ids: MutableList<Long>)
}
