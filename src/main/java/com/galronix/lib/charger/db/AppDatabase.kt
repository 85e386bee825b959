/*
 * Room database that ties the five entity tables to their DAOs. Room generates the implementation,
 * and callers reach each table only through the matching abstract DAO getter.
 */
package com.galronix.lib.charger.db

import androidx.room.Database
import androidx.room.RoomDatabase
import com.galronix.lib.charger.db.dao.BLEDeviceHistoryDao
import com.galronix.lib.charger.db.dao.ChargeChannelDao
import com.galronix.lib.charger.db.dao.ChargerConfigDao
import com.galronix.lib.charger.db.dao.ChargerModuleInfoDao
import com.galronix.lib.charger.db.dao.ChargerStatusDao

/**
 * The schema is version 1 and is not exported, so any change to an entity needs a version bump and
 * a migration.
 */
@Database(
    entities = [
        BLEDeviceHistory::class,
        ChargerStatus::class,
        ChargerConfig::class,
        ChargeChannelInfo::class,
        ChargerModuleInfo::class

    ], version = 1, exportSchema = false
)
abstract class AppDatabase : RoomDatabase() {

    abstract fun bleDeviceHistoryDao(): BLEDeviceHistoryDao

    abstract fun chargerStatusDao(): ChargerStatusDao

    abstract fun chargerConfigDao(): ChargerConfigDao

    abstract fun chargeChannelDao(): ChargeChannelDao

    abstract fun chargerModuleInfoDao(): ChargerModuleInfoDao


}
