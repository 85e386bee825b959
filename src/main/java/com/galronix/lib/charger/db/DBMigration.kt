/*
 * Room schema migrations for the charger database.
 */
package com.galronix.lib.charger.db

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

object DBMigration {

    /**
     * 列表添加充电通道状态
     */
    val MIGRATION_1_2 = object : Migration(1, 2) {
        override fun migrate(database: SupportSQLiteDatabase) {
            // The default gives existing rows 0; SQLite refuses a NOT NULL column added without
            // one.
            database.execSQL("ALTER TABLE `ChargeChannelInfo` ADD COLUMN status INTEGER NOT NULL default 0")
        }
    }
}
