/*
 * Room DAO over charger_config with a newest-first capped listing, a replacing insert, and
 * deletion by one id or a list of ids.
 */
package com.galronix.lib.charger.db.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.galronix.lib.charger.db.ChargerConfig

/**
 * Name: ChargerConfigDao
 * Description: 充电机参数
 */
@Dao
abstract class ChargerConfigDao {

    /**
     * Sorting by time desc before the limit keeps the latest rows: with limit 5 and 8 stored rows,
     * the 5 newest come back.
     */
    @Query("SELECT * FROM charger_config order by time desc limit :limit")
    abstract suspend fun list(limit: Int): MutableList<ChargerConfig>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract suspend fun insert(chargerConfig: ChargerConfig)

    @Query("DELETE FROM charger_config WHERE `_id` = :id")
    abstract suspend fun delete(id: Long)

    @Query("DELETE FROM charger_config WHERE `_id` IN (:ids)")
    abstract suspend fun delete(ids: MutableList<Long>)
}
