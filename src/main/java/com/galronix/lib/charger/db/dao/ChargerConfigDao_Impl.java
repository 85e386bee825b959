/*
 * Saves, lists and deletes ChargerConfig records as suspend calls. Each method wraps its SQL in a
 * Callable and passes it, with the caller's Continuation, to CoroutinesRoom.execute, which runs it
 * on Room's executors and resumes the caller with the result. The insertion adapter and the
 * single-id delete statement are made once in the constructor and reused by later calls. Deleting
 * a list compiles new SQL each time because its placeholder count follows the list size. Writes
 * commit only when their statement finishes without throwing.
 */
package com.galronix.lib.charger.db.dao;

import android.database.Cursor;

import androidx.room.CoroutinesRoom;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.galronix.lib.charger.db.ChargerConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

/**
 * Room DAO for ChargerConfig rows, written against the schema that AppDatabase_Impl creates
 * (table `ChargerConfig`, snake_case columns). Writes run through CoroutinesRoom.execute with
 * true, the read with false.
 */
public final class ChargerConfigDao_Impl extends ChargerConfigDao {
  /**
   * The database that every statement, cursor and transaction here goes through.
   */
  private final RoomDatabase __db;

  /**
   * Holds the INSERT OR REPLACE statement and copies a ChargerConfig's fields into it.
   */
  private final EntityInsertionAdapter<ChargerConfig> __insertionAdapterOfChargerConfig;

  /**
   * One compiled DELETE by _id, lent out by acquire and handed back by release, so repeated
   * deletes avoid compiling it again.
   */
  private final SharedSQLiteStatement __preparedStmtOfDelete;

  public ChargerConfigDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfChargerConfig = new EntityInsertionAdapter<ChargerConfig>(__db) {
      @Override
      public String createQuery() {
        // OR REPLACE, as the DAO's @Insert(onConflict = REPLACE) asks: a row whose _id already
        // exists is overwritten. The column order here fixes bind indices 1 to 14 below.
        return "INSERT OR REPLACE INTO `ChargerConfig` (`_id`,`user_id`,`charger_id`,`major`,`minor`,`micro`,`protocol_number`,`setting`,`number_of_charger_module`,`max_number_connect_batteries`,`charger_mode`,`battery`,`temperature`,`time`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      // Each index matches the column's place in createQuery, so moving a column there means
      // renumbering here.
      @Override
      public void bind(SupportSQLiteStatement stmt, ChargerConfig value) {
        // A null _id is bound as SQL NULL, so the AUTOINCREMENT key is generated.
        if (value.get_id() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, value.get_id());
        }
        // Int fields widen to long, since the statement offers only bindLong for integers.
        stmt.bindLong(2, value.getUserId());
        stmt.bindLong(3, value.getChargerId());
        stmt.bindLong(4, value.getMajor());
        stmt.bindLong(5, value.getMinor());
        stmt.bindLong(6, value.getMicro());
        stmt.bindLong(7, value.getProtocolNumber());
        stmt.bindLong(8, value.getSetting());
        // Column number_of_charger_module holds the property numberOfChargeModule.
        stmt.bindLong(9, value.getNumberOfChargeModule());
        stmt.bindLong(10, value.getMaxNumberConnectBatteries());
        // Column charger_mode holds the property spelled changerMode.
        stmt.bindLong(11, value.getChangerMode());
        stmt.bindLong(12, value.getBattery());
        stmt.bindLong(13, value.getTemperature());
        // time is written as a long and read back with getLong, keeping its full 64-bit value.
        stmt.bindLong(14, value.getTime());
      }
    };
    this.__preparedStmtOfDelete = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM ChargerConfig WHERE `_id` = ?";
        return _query;
      }
    };
  }

  /**
   * The insert or replace happens inside one transaction, so a failure in bind or in the write
   * leaves the table as it was.
   */
  @Override
  public Object insert(final ChargerConfig chargerConfig,
      Continuation<? super Unit> $completion) {
    // true sends the work through Room's transaction executor, which runs one write at a time.
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          __insertionAdapterOfChargerConfig.insert(chargerConfig);
          // Skipped if insert throws, so endTransaction then rolls back instead of committing.
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  @Override
  public Object delete(final long id, Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        // Takes the shared statement, or a freshly compiled one if another call holds it at the
        // moment.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDelete.acquire();
        int _argIndex = 1;
        // Bound before the transaction starts; an id with no row deletes nothing and raises no
        // error.
        _stmt.bindLong(_argIndex, id);
        __db.beginTransaction();
        try {
          _stmt.executeUpdateDelete();
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
          // Released in finally, so the statement is given back even when the delete throws.
          __preparedStmtOfDelete.release(_stmt);
        }
      }
    }, $completion);
  }

  @Override
  public Object list(final int limit, Continuation<? super List<ChargerConfig>> $completion) {
    // Newest first. Rows with equal time have no fixed order. A negative limit means no limit.
    final String _sql = "SELECT * FROM ChargerConfig order by time desc limit ?";
    // Takes a pooled query object with one argument slot; the finally below releases it.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // The limit is bound as a long, so 20 returns at most the 20 latest rows.
    _statement.bindLong(_argIndex, limit);
    // false, because a plain read needs no transaction.
    return CoroutinesRoom.execute(__db, false, new Callable<List<ChargerConfig>>() {
      @Override
      public List<ChargerConfig> call() throws Exception {
        // The false argument takes the cursor as it is, without copying it to a window, and no
        // cancellation signal is given.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Column positions are found once by name before the loop; a missing column throws
          // IllegalArgumentException.
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
          final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "user_id");
          final int _cursorIndexOfChargerId = CursorUtil.getColumnIndexOrThrow(_cursor, "charger_id");
          final int _cursorIndexOfMajor = CursorUtil.getColumnIndexOrThrow(_cursor, "major");
          final int _cursorIndexOfMinor = CursorUtil.getColumnIndexOrThrow(_cursor, "minor");
          final int _cursorIndexOfMicro = CursorUtil.getColumnIndexOrThrow(_cursor, "micro");
          final int _cursorIndexOfProtocolNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "protocol_number");
          final int _cursorIndexOfSetting = CursorUtil.getColumnIndexOrThrow(_cursor, "setting");
          final int _cursorIndexOfNumberOfChargeModule = CursorUtil.getColumnIndexOrThrow(_cursor, "number_of_charger_module");
          final int _cursorIndexOfMaxNumberConnectBatteries = CursorUtil.getColumnIndexOrThrow(_cursor, "max_number_connect_batteries");
          final int _cursorIndexOfChangerMode = CursorUtil.getColumnIndexOrThrow(_cursor, "charger_mode");
          final int _cursorIndexOfBattery = CursorUtil.getColumnIndexOrThrow(_cursor, "battery");
          final int _cursorIndexOfTemperature = CursorUtil.getColumnIndexOrThrow(_cursor, "temperature");
          final int _cursorIndexOfTime = CursorUtil.getColumnIndexOrThrow(_cursor, "time");
          // Sized to the row count, so the list does not grow during the loop.
          final List<ChargerConfig> _result = new ArrayList<ChargerConfig>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final ChargerConfig _item;
            final Long _tmp;
            // _id is the only nullable field, so only it is checked for SQL NULL; the other
            // columns are read directly.
            if (_cursor.isNull(_cursorIndexOfId)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getLong(_cursorIndexOfId);
            }
            _item = new ChargerConfig();
            _item.set_id(_tmp);
            final int _tmpUserId;
            _tmpUserId = _cursor.getInt(_cursorIndexOfUserId);
            _item.setUserId(_tmpUserId);
            final long _tmpChargerId;
            // charger_id and time are read as long, and the rest as int.
            _tmpChargerId = _cursor.getLong(_cursorIndexOfChargerId);
            _item.setChargerId(_tmpChargerId);
            final int _tmpMajor;
            _tmpMajor = _cursor.getInt(_cursorIndexOfMajor);
            _item.setMajor(_tmpMajor);
            final int _tmpMinor;
            _tmpMinor = _cursor.getInt(_cursorIndexOfMinor);
            _item.setMinor(_tmpMinor);
            final int _tmpMicro;
            _tmpMicro = _cursor.getInt(_cursorIndexOfMicro);
            _item.setMicro(_tmpMicro);
            final int _tmpProtocolNumber;
            _tmpProtocolNumber = _cursor.getInt(_cursorIndexOfProtocolNumber);
            _item.setProtocolNumber(_tmpProtocolNumber);
            final int _tmpSetting;
            _tmpSetting = _cursor.getInt(_cursorIndexOfSetting);
            _item.setSetting(_tmpSetting);
            final int _tmpNumberOfChargeModule;
            _tmpNumberOfChargeModule = _cursor.getInt(_cursorIndexOfNumberOfChargeModule);
            _item.setNumberOfChargeModule(_tmpNumberOfChargeModule);
            final int _tmpMaxNumberConnectBatteries;
            _tmpMaxNumberConnectBatteries = _cursor.getInt(_cursorIndexOfMaxNumberConnectBatteries);
            _item.setMaxNumberConnectBatteries(_tmpMaxNumberConnectBatteries);
            final int _tmpChangerMode;
            _tmpChangerMode = _cursor.getInt(_cursorIndexOfChangerMode);
            _item.setChangerMode(_tmpChangerMode);
            final int _tmpBattery;
            _tmpBattery = _cursor.getInt(_cursorIndexOfBattery);
            _item.setBattery(_tmpBattery);
            final int _tmpTemperature;
            _tmpTemperature = _cursor.getInt(_cursorIndexOfTemperature);
            _item.setTemperature(_tmpTemperature);
            final long _tmpTime;
            _tmpTime = _cursor.getLong(_cursorIndexOfTime);
            _item.setTime(_tmpTime);
            _result.add(_item);
          }
          return _result;
        } finally {
          // The cursor is closed and the query released even when reading a row throws.
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  @Override
  public Object delete(final List<Long> ids, Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        // One ? per id. An empty list gives "IN ()", which SQLite accepts and matches no row.
        final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
        _stringBuilder.append("DELETE FROM ChargerConfig WHERE `_id` IN (");
        final int _inputSize = ids.size();
        StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
        _stringBuilder.append(")");
        final String _sql = _stringBuilder.toString();
        // Compiled fresh on each call because the SQL text depends on the list size, so the shared
        // statement cannot serve here; a list longer than SQLite's limit on bound parameters makes
        // this call throw.
        final SupportSQLiteStatement _stmt = __db.compileStatement(_sql);
        int _argIndex = 1;
        // Ids are bound in list order from index 1; a null id binds NULL, which IN never matches.
        for (Long _item : ids) {
          if (_item == null) {
            _stmt.bindNull(_argIndex);
          } else {
            _stmt.bindLong(_argIndex, _item);
          }
          _argIndex++;
        }
        __db.beginTransaction();
        try {
          _stmt.executeUpdateDelete();
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }
}
