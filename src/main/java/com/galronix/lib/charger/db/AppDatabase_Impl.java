/*
 * Defines the concrete Room database for the charger library: it creates, checks, drops and
 * empties five SQLite tables and hands out five DAO objects, each built lazily around this
 * instance. createOpenHelper wires a RoomOpenHelper delegate whose callbacks Room invokes while
 * opening the file: createAllTables and onCreate on a fresh file, onPreMigrate, onValidateSchema
 * and onPostMigrate around migrations, dropAllTables on destructive migration, and onOpen once the
 * file is ready. Every DAO shares this object's open helper and invalidation tracker. The CREATE
 * statements, the column metadata in onValidateSchema and the table list in
 * createInvalidationTracker describe the same schema and must be edited together.
 */
package com.galronix.lib.charger.db;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import com.galronix.lib.charger.db.dao.BLEDeviceHistoryDao;
import com.galronix.lib.charger.db.dao.BLEDeviceHistoryDao_Impl;
import com.galronix.lib.charger.db.dao.ChargeChannelDao;
import com.galronix.lib.charger.db.dao.ChargeChannelDao_Impl;
import com.galronix.lib.charger.db.dao.ChargerConfigDao;
import com.galronix.lib.charger.db.dao.ChargerConfigDao_Impl;
import com.galronix.lib.charger.db.dao.ChargerModuleInfoDao;
import com.galronix.lib.charger.db.dao.ChargerModuleInfoDao_Impl;
import com.galronix.lib.charger.db.dao.ChargerStatusDao;
import com.galronix.lib.charger.db.dao.ChargerStatusDao_Impl;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

@SuppressWarnings({"unchecked", "deprecation"})
public final class AppDatabase_Impl extends AppDatabase {
  // Each DAO field starts null and is set at most once by its getter; volatile lets the
  // unsynchronized first read in a getter see an instance fully built by another thread.
  private volatile BLEDeviceHistoryDao _bLEDeviceHistoryDao;

  private volatile ChargerConfigDao _chargerConfigDao;

  private volatile ChargerModuleInfoDao _chargerModuleInfoDao;

  private volatile ChargerStatusDao _chargerStatusDao;

  private volatile ChargeChannelDao _chargeChannelDao;

  // Room calls this while initializing the database; every later read and write goes through the
  // helper returned here.
  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The 2 is the schema version given to Room, and the two hash strings passed at the end of
    // this call are what Room compares with the value stored in room_master_table when the file
    // opens; any schema change must keep the version, the DDL, the validation metadata and the
    // stored hash in step, or opening fails.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(2) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // ble_name is the primary key, so the table holds at most one row per name and a second
        // insert of the same name conflicts.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `BLEDeviceHistory` (`ble_name` TEXT NOT NULL, `user_id` INTEGER NOT NULL, `last_connect_time` INTEGER NOT NULL, PRIMARY KEY(`ble_name`))");
        // _id INTEGER PRIMARY KEY aliases the SQLite rowid and is assigned on insert when null;
        // AUTOINCREMENT keeps ids of deleted rows from being reused. _id lacks NOT NULL, which is
        // why validation expects notNull false for it.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `ChargerConfig` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT, `user_id` INTEGER NOT NULL, `charger_id` INTEGER NOT NULL, `major` INTEGER NOT NULL, `minor` INTEGER NOT NULL, `micro` INTEGER NOT NULL, `protocol_number` INTEGER NOT NULL, `setting` INTEGER NOT NULL, `number_of_charger_module` INTEGER NOT NULL, `max_number_connect_batteries` INTEGER NOT NULL, `charger_mode` INTEGER NOT NULL, `battery` INTEGER NOT NULL, `temperature` INTEGER NOT NULL, `time` INTEGER NOT NULL)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `ChargerModuleInfo` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT, `user_id` INTEGER NOT NULL, `charger_id` INTEGER NOT NULL, `module_index` INTEGER NOT NULL, `command_voltage` INTEGER NOT NULL, `command_current` INTEGER NOT NULL, `output_voltage` INTEGER NOT NULL, `output_current` INTEGER NOT NULL, `fault` INTEGER NOT NULL, `protection_mode` INTEGER NOT NULL, `time` INTEGER NOT NULL)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `ChargerStatus` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT, `user_id` INTEGER NOT NULL, `charger_id` INTEGER NOT NULL, `power_source` INTEGER NOT NULL, `charger_mode` INTEGER NOT NULL, `charger_voltage` INTEGER NOT NULL, `charger_current` INTEGER NOT NULL, `temperature` INTEGER NOT NULL, `charger_system_fault` INTEGER NOT NULL, `charger_module_status_byte` INTEGER NOT NULL, `battery_charging_summary` INTEGER NOT NULL, `time` INTEGER NOT NULL)");
        // `index` must stay backquoted because INDEX is an SQL keyword; the row carries a BLOB,
        // two TEXT columns and thirteen numbered cell voltage columns, all NOT NULL.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `ChargeChannelInfo` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT, `user_id` INTEGER NOT NULL, `charger_id` INTEGER NOT NULL, `index` INTEGER NOT NULL, `status` INTEGER NOT NULL, `battery_id` BLOB NOT NULL, `firmware_version` TEXT NOT NULL, `hardware_version` TEXT NOT NULL, `voltage` INTEGER NOT NULL, `current` INTEGER NOT NULL, `temperature` INTEGER NOT NULL, `soc` INTEGER NOT NULL, `fault` INTEGER NOT NULL, `health` INTEGER NOT NULL, `cycle_time` INTEGER NOT NULL, `over_charger_time` INTEGER NOT NULL, `over_dicharge_time` INTEGER NOT NULL, `over_temperature_time` INTEGER NOT NULL, `over_current_time` INTEGER NOT NULL, `cell1_voltage` INTEGER NOT NULL, `cell2_voltage` INTEGER NOT NULL, `cell3_voltage` INTEGER NOT NULL, `cell4_voltage` INTEGER NOT NULL, `cell5_voltage` INTEGER NOT NULL, `cell6_voltage` INTEGER NOT NULL, `cell7_voltage` INTEGER NOT NULL, `cell8_voltage` INTEGER NOT NULL, `cell9_voltage` INTEGER NOT NULL, `cell10_voltage` INTEGER NOT NULL, `cell11_voltage` INTEGER NOT NULL, `cell12_voltage` INTEGER NOT NULL, `cell13_voltage` INTEGER NOT NULL, `time` INTEGER NOT NULL)");
        // Room's bookkeeping table; it is created last so the user tables exist before the hash is
        // recorded.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // INSERT OR REPLACE on the fixed id keeps exactly one row, so rerunning this after a
        // destructive rebuild overwrites the old hash instead of adding a second row.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '4438e226888baf5f7768c573dbbd0ac0')");
      }

      // Room calls this when it must discard the schema rather than migrate it; every row in the
      // five tables is lost. There are no foreign keys, so drop order does not matter.
      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("DROP TABLE IF EXISTS `BLEDeviceHistory`");
        _db.execSQL("DROP TABLE IF EXISTS `ChargerConfig`");
        _db.execSQL("DROP TABLE IF EXISTS `ChargerModuleInfo`");
        _db.execSQL("DROP TABLE IF EXISTS `ChargerStatus`");
        _db.execSQL("DROP TABLE IF EXISTS `ChargeChannelInfo`");
        // mCallbacks is null when no callbacks were registered, so the guard keeps a plain
        // database from throwing here.
        if (mCallbacks != null) {
          // The size is read once before looping; callbacks run in registration order.
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      // Runs after createAllTables on a brand-new file, so callbacks may insert seed rows into
      // tables that already exist.
      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // mDatabase must be set before the tracker is initialized, because the tracker works on
        // this connection.
        mDatabase = _db;
        // Sets up change tracking on the open connection before user callbacks run, so writes made
        // inside those callbacks can reach observers.
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        // Removes Room's full-text sync triggers before migrations run; none of the tables here is
        // full-text, so this only matters if such triggers are already in the file.
        DBUtil.dropFtsSyncTriggers(_db);
      }

      // For each table, builds the expected structure, reads the actual one from the file and
      // compares them; it returns at the first mismatch, checking in the order BLEDeviceHistory,
      // ChargerConfig, ChargerModuleInfo, ChargerStatus, ChargeChannelInfo.
      @Override
      protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        // The initial capacity equals the column count: three here, fourteen, eleven, twelve and
        // thirty-three below.
        final HashMap<String, TableInfo.Column> _columnsBLEDeviceHistory = new HashMap<String, TableInfo.Column>(3);
        // Arguments are name, declared type, notNull, primary key position and default value;
        // ble_name is TEXT, NOT NULL and the first primary key column (1), while user_id below
        // uses 0 because it is not part of the key.
        _columnsBLEDeviceHistory.put("ble_name", new TableInfo.Column("ble_name", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBLEDeviceHistory.put("user_id", new TableInfo.Column("user_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBLEDeviceHistory.put("last_connect_time", new TableInfo.Column("last_connect_time", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // Empty because the DDL declares no foreign keys; adding one to the CREATE statement would
        // need a matching entry here.
        final HashSet<TableInfo.ForeignKey> _foreignKeysBLEDeviceHistory = new HashSet<TableInfo.ForeignKey>(0);
        // Likewise empty because no index is created; an index added to the schema must also be
        // listed here or validation fails.
        final HashSet<TableInfo.Index> _indicesBLEDeviceHistory = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoBLEDeviceHistory = new TableInfo("BLEDeviceHistory", _columnsBLEDeviceHistory, _foreignKeysBLEDeviceHistory, _indicesBLEDeviceHistory);
        // Reads the table as it exists in the file; a missing table yields a structure with no
        // columns, which then differs from the expected one.
        final TableInfo _existingBLEDeviceHistory = TableInfo.read(_db, "BLEDeviceHistory");
        // Equality covers name, columns, foreign keys and indices, so a dropped column, a changed
        // type or a flipped NOT NULL all count as a mismatch.
        if (! _infoBLEDeviceHistory.equals(_existingBLEDeviceHistory)) {
          // A false result makes Room refuse the migration; the message shows the expected and
          // found structures to explain why.
          return new RoomOpenHelper.ValidationResult(false, "BLEDeviceHistory(com.galronix.lib.charger.db.BLEDeviceHistory).\n"
                  + " Expected:\n" + _infoBLEDeviceHistory + "\n"
                  + " Found:\n" + _existingBLEDeviceHistory);
        }
        final HashMap<String, TableInfo.Column> _columnsChargerConfig = new HashMap<String, TableInfo.Column>(14);
        // notNull is false and the key position is 1, matching the DDL where _id has no NOT NULL
        // clause; ChargerModuleInfo, ChargerStatus and ChargeChannelInfo follow the same pattern.
        _columnsChargerConfig.put("_id", new TableInfo.Column("_id", "INTEGER", false, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsChargerConfig.put("user_id", new TableInfo.Column("user_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsChargerConfig.put("charger_id", new TableInfo.Column("charger_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsChargerConfig.put("major", new TableInfo.Column("major", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsChargerConfig.put("minor", new TableInfo.Column("minor", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsChargerConfig.put("micro", new TableInfo.Column("micro", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsChargerConfig.put("protocol_number", new TableInfo.Column("protocol_number", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsChargerConfig.put("setting", new TableInfo.Column("setting", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsChargerConfig.put("number_of_charger_module", new TableInfo.Column("number_of_charger_module", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsChargerConfig.put("max_number_connect_batteries", new TableInfo.Column("max_number_connect_batteries", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsChargerConfig.put("charger_mode", new TableInfo.Column("charger_mode", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsChargerConfig.put("battery", new TableInfo.Column("battery", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsChargerConfig.put("temperature", new TableInfo.Column("temperature", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsChargerConfig.put("time", new TableInfo.Column("time", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysChargerConfig = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesChargerConfig = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoChargerConfig = new TableInfo("ChargerConfig", _columnsChargerConfig, _foreignKeysChargerConfig, _indicesChargerConfig);
        final TableInfo _existingChargerConfig = TableInfo.read(_db, "ChargerConfig");
        if (! _infoChargerConfig.equals(_existingChargerConfig)) {
          return new RoomOpenHelper.ValidationResult(false, "ChargerConfig(com.galronix.lib.charger.db.ChargerConfig).\n"
                  + " Expected:\n" + _infoChargerConfig + "\n"
                  + " Found:\n" + _existingChargerConfig);
        }
        final HashMap<String, TableInfo.Column> _columnsChargerModuleInfo = new HashMap<String, TableInfo.Column>(11);
        _columnsChargerModuleInfo.put("_id", new TableInfo.Column("_id", "INTEGER", false, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsChargerModuleInfo.put("user_id", new TableInfo.Column("user_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsChargerModuleInfo.put("charger_id", new TableInfo.Column("charger_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsChargerModuleInfo.put("module_index", new TableInfo.Column("module_index", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsChargerModuleInfo.put("command_voltage", new TableInfo.Column("command_voltage", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsChargerModuleInfo.put("command_current", new TableInfo.Column("command_current", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsChargerModuleInfo.put("output_voltage", new TableInfo.Column("output_voltage", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsChargerModuleInfo.put("output_current", new TableInfo.Column("output_current", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsChargerModuleInfo.put("fault", new TableInfo.Column("fault", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsChargerModuleInfo.put("protection_mode", new TableInfo.Column("protection_mode", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsChargerModuleInfo.put("time", new TableInfo.Column("time", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysChargerModuleInfo = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesChargerModuleInfo = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoChargerModuleInfo = new TableInfo("ChargerModuleInfo", _columnsChargerModuleInfo, _foreignKeysChargerModuleInfo, _indicesChargerModuleInfo);
        final TableInfo _existingChargerModuleInfo = TableInfo.read(_db, "ChargerModuleInfo");
        if (! _infoChargerModuleInfo.equals(_existingChargerModuleInfo)) {
          return new RoomOpenHelper.ValidationResult(false, "ChargerModuleInfo(com.galronix.lib.charger.db.ChargerModuleInfo).\n"
                  + " Expected:\n" + _infoChargerModuleInfo + "\n"
                  + " Found:\n" + _existingChargerModuleInfo);
        }
        final HashMap<String, TableInfo.Column> _columnsChargerStatus = new HashMap<String, TableInfo.Column>(12);
        _columnsChargerStatus.put("_id", new TableInfo.Column("_id", "INTEGER", false, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsChargerStatus.put("user_id", new TableInfo.Column("user_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsChargerStatus.put("charger_id", new TableInfo.Column("charger_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsChargerStatus.put("power_source", new TableInfo.Column("power_source", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsChargerStatus.put("charger_mode", new TableInfo.Column("charger_mode", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsChargerStatus.put("charger_voltage", new TableInfo.Column("charger_voltage", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsChargerStatus.put("charger_current", new TableInfo.Column("charger_current", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsChargerStatus.put("temperature", new TableInfo.Column("temperature", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsChargerStatus.put("charger_system_fault", new TableInfo.Column("charger_system_fault", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsChargerStatus.put("charger_module_status_byte", new TableInfo.Column("charger_module_status_byte", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsChargerStatus.put("battery_charging_summary", new TableInfo.Column("battery_charging_summary", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsChargerStatus.put("time", new TableInfo.Column("time", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysChargerStatus = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesChargerStatus = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoChargerStatus = new TableInfo("ChargerStatus", _columnsChargerStatus, _foreignKeysChargerStatus, _indicesChargerStatus);
        final TableInfo _existingChargerStatus = TableInfo.read(_db, "ChargerStatus");
        if (! _infoChargerStatus.equals(_existingChargerStatus)) {
          return new RoomOpenHelper.ValidationResult(false, "ChargerStatus(com.galronix.lib.charger.db.ChargerStatus).\n"
                  + " Expected:\n" + _infoChargerStatus + "\n"
                  + " Found:\n" + _existingChargerStatus);
        }
        // Thirty-three entries: the id, owner and charger columns, channel readings, four
        // over-limit counters, thirteen cell voltages and time.
        final HashMap<String, TableInfo.Column> _columnsChargeChannelInfo = new HashMap<String, TableInfo.Column>(33);
        _columnsChargeChannelInfo.put("_id", new TableInfo.Column("_id", "INTEGER", false, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsChargeChannelInfo.put("user_id", new TableInfo.Column("user_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsChargeChannelInfo.put("charger_id", new TableInfo.Column("charger_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // The map key is the bare name; the backquotes are needed only in the SQL text.
        _columnsChargeChannelInfo.put("index", new TableInfo.Column("index", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsChargeChannelInfo.put("status", new TableInfo.Column("status", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // The type string must equal the declared type in the DDL exactly, here BLOB, and the two
        // version columns after it must be TEXT.
        _columnsChargeChannelInfo.put("battery_id", new TableInfo.Column("battery_id", "BLOB", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsChargeChannelInfo.put("firmware_version", new TableInfo.Column("firmware_version", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsChargeChannelInfo.put("hardware_version", new TableInfo.Column("hardware_version", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsChargeChannelInfo.put("voltage", new TableInfo.Column("voltage", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsChargeChannelInfo.put("current", new TableInfo.Column("current", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsChargeChannelInfo.put("temperature", new TableInfo.Column("temperature", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsChargeChannelInfo.put("soc", new TableInfo.Column("soc", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsChargeChannelInfo.put("fault", new TableInfo.Column("fault", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsChargeChannelInfo.put("health", new TableInfo.Column("health", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsChargeChannelInfo.put("cycle_time", new TableInfo.Column("cycle_time", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsChargeChannelInfo.put("over_charger_time", new TableInfo.Column("over_charger_time", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsChargeChannelInfo.put("over_dicharge_time", new TableInfo.Column("over_dicharge_time", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsChargeChannelInfo.put("over_temperature_time", new TableInfo.Column("over_temperature_time", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsChargeChannelInfo.put("over_current_time", new TableInfo.Column("over_current_time", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsChargeChannelInfo.put("cell1_voltage", new TableInfo.Column("cell1_voltage", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsChargeChannelInfo.put("cell2_voltage", new TableInfo.Column("cell2_voltage", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsChargeChannelInfo.put("cell3_voltage", new TableInfo.Column("cell3_voltage", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsChargeChannelInfo.put("cell4_voltage", new TableInfo.Column("cell4_voltage", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsChargeChannelInfo.put("cell5_voltage", new TableInfo.Column("cell5_voltage", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsChargeChannelInfo.put("cell6_voltage", new TableInfo.Column("cell6_voltage", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsChargeChannelInfo.put("cell7_voltage", new TableInfo.Column("cell7_voltage", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsChargeChannelInfo.put("cell8_voltage", new TableInfo.Column("cell8_voltage", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsChargeChannelInfo.put("cell9_voltage", new TableInfo.Column("cell9_voltage", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsChargeChannelInfo.put("cell10_voltage", new TableInfo.Column("cell10_voltage", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsChargeChannelInfo.put("cell11_voltage", new TableInfo.Column("cell11_voltage", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsChargeChannelInfo.put("cell12_voltage", new TableInfo.Column("cell12_voltage", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsChargeChannelInfo.put("cell13_voltage", new TableInfo.Column("cell13_voltage", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsChargeChannelInfo.put("time", new TableInfo.Column("time", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // No foreign keys or indices for this table either, matching its CREATE statement.
        final HashSet<TableInfo.ForeignKey> _foreignKeysChargeChannelInfo = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesChargeChannelInfo = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoChargeChannelInfo = new TableInfo("ChargeChannelInfo", _columnsChargeChannelInfo, _foreignKeysChargeChannelInfo, _indicesChargeChannelInfo);
        final TableInfo _existingChargeChannelInfo = TableInfo.read(_db, "ChargeChannelInfo");
        if (! _infoChargeChannelInfo.equals(_existingChargeChannelInfo)) {
          return new RoomOpenHelper.ValidationResult(false, "ChargeChannelInfo(com.galronix.lib.charger.db.ChargeChannelInfo).\n"
                  + " Expected:\n" + _infoChargeChannelInfo + "\n"
                  + " Found:\n" + _existingChargeChannelInfo);
        }
        // Reached only when all five tables matched.
        return new RoomOpenHelper.ValidationResult(true, null);
      }

      // Left empty: with no full-text tables there are no sync triggers to restore after a
      // migration.
      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }
    }, "4438e226888baf5f7768c573dbbd0ac0", "d8ef30d803dce68d1e12fb1b049da906");
    // The database name comes from the Room configuration; per SupportSQLiteOpenHelper, a null
    // name opens an in-memory database.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    // The factory is taken from the configuration, so the SQLite implementation can be swapped
    // without changing this class.
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  // Room calls this once to build the tracker that tells observers when these tables change.
  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // No full-text shadow tables and no views exist here, so both maps are empty; a new view would
    // need its source tables listed.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // Only writes to these five tables reach observers, so a new table must be added here as well
    // as to the DDL.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "BLEDeviceHistory","ChargerConfig","ChargerModuleInfo","ChargerStatus","ChargeChannelInfo");
  }

  // Empties all five tables but keeps their structure and the stored hash, so the schema stays
  // valid afterward.
  @Override
  public void clearAllTables() {
    // Fails on the main thread unless the builder allowed main-thread queries, because the deletes
    // and VACUUM may block.
    super.assertNotMainThread();
    // Getting the writable database may itself create or migrate the file before any delete runs.
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // All five deletes share one transaction, so either every table is emptied or, if a
      // statement throws, none is.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `BLEDeviceHistory`");
      _db.execSQL("DELETE FROM `ChargerConfig`");
      _db.execSQL("DELETE FROM `ChargerModuleInfo`");
      _db.execSQL("DELETE FROM `ChargerStatus`");
      _db.execSQL("DELETE FROM `ChargeChannelInfo`");
      // Without this mark, endTransaction below rolls back every delete.
      super.setTransactionSuccessful();
    } finally {
      // Done in finally so the transaction is closed even when a DELETE throws.
      super.endTransaction();
      // A full checkpoint copies the write-ahead log back into the main file so the following
      // VACUUM can shrink it; the returned cursor is closed straight away.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // SQLite cannot VACUUM inside a transaction; if the caller wrapped this call in its own
      // transaction, that outer one is still open here and the step is skipped.
      if (!_db.inTransaction()) {
        // Rebuilds the file to give back the pages freed by the deletes.
        _db.execSQL("VACUUM");
      }
    }
  }

  // Double-checked creation: if two threads both see null, the first to get the lock creates the
  // DAO, and the second finds it set on the recheck and returns that same instance.
  @Override
  public BLEDeviceHistoryDao bleDeviceHistoryDao() {
    if (_bLEDeviceHistoryDao != null) {
      return _bLEDeviceHistoryDao;
    } else {
      // Locks on the database object itself, the same monitor every DAO getter here uses.
      synchronized(this) {
        if(_bLEDeviceHistoryDao == null) {
          _bLEDeviceHistoryDao = new BLEDeviceHistoryDao_Impl(this);
        }
        return _bLEDeviceHistoryDao;
      }
    }
  }

  // Same lazy, locked creation as bleDeviceHistoryDao; the object lives as long as this database.
  @Override
  public ChargerConfigDao chargerConfigDao() {
    if (_chargerConfigDao != null) {
      return _chargerConfigDao;
    } else {
      synchronized(this) {
        if(_chargerConfigDao == null) {
          _chargerConfigDao = new ChargerConfigDao_Impl(this);
        }
        return _chargerConfigDao;
      }
    }
  }

  // Same lazy, locked creation; after the first call the fast path returns without taking the
  // lock.
  @Override
  public ChargerModuleInfoDao chargerModuleInfoDao() {
    if (_chargerModuleInfoDao != null) {
      return _chargerModuleInfoDao;
    } else {
      synchronized(this) {
        if(_chargerModuleInfoDao == null) {
          _chargerModuleInfoDao = new ChargerModuleInfoDao_Impl(this);
        }
        return _chargerModuleInfoDao;
      }
    }
  }

  // Same lazy, locked creation; a thread building another DAO briefly holds the shared monitor and
  // delays this one.
  @Override
  public ChargerStatusDao chargerStatusDao() {
    if (_chargerStatusDao != null) {
      return _chargerStatusDao;
    } else {
      synchronized(this) {
        if(_chargerStatusDao == null) {
          _chargerStatusDao = new ChargerStatusDao_Impl(this);
        }
        return _chargerStatusDao;
      }
    }
  }

  // Same lazy, locked creation, built with this database so it shares the open helper and
  // invalidation tracker.
  @Override
  public ChargeChannelDao chargeChannelDao() {
    if (_chargeChannelDao != null) {
      return _chargeChannelDao;
    } else {
      synchronized(this) {
        if(_chargeChannelDao == null) {
          _chargeChannelDao = new ChargeChannelDao_Impl(this);
        }
        return _chargeChannelDao;
      }
    }
  }
}
