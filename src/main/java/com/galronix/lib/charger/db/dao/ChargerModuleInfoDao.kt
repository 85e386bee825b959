/*
 * Room DAO over ChargerModuleInfo with a newest-first capped listing, a replacing insert, and
 * deletion by one id or a list of ids.
 */
package com.galronix.lib.charger.db.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.galronix.lib.charger.db.ChargerModuleInfo

/**
 * Name: ChargerModuleInfoDao
 * Description: 充电机模块信息
 */
@Dao
abstract class ChargerModuleInfoDao {

    /**
     * SQLite treats a negative limit as no cap, so limit -1 returns every row, newest first.
     */
    @Query("SELECT * FROM ChargerModuleInfo order by time desc limit :limit")
    abstract suspend fun list(limit: Int): MutableList<ChargerModuleInfo>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract suspend fun insert(chargerModuleInfo: ChargerModuleInfo)

    @Query("DELETE FROM ChargerModuleInfo WHERE `_id` = :id")
    abstract suspend fun delete(id: Long)

    @Query("DELETE FROM ChargerModuleInfo WHERE `_id` IN (:ids)")
    abstract suspend fun delete(ids: MutableList<Long>)
}
