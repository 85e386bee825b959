/*
 * Stores, lists and deletes ChargerStatus rows in a Room database through suspend-style methods:
 * each public method wraps its work in a Callable that CoroutinesRoom.execute runs against the
 * shared RoomDatabase, then resumes $completion with the result. The insert and both deletes pass
 * true as the transaction flag and also open their own transaction, which commits only after
 * setTransactionSuccessful; the list read passes false. The insertion adapter and the single-id
 * delete statement are built once in the constructor and reused by every call, while the list
 * query and the multi-id delete build a fresh statement on each call.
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

import com.galronix.lib.charger.db.ChargerStatus;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

public final class ChargerStatusDao_Impl extends ChargerStatusDao {
  /**
   * Database shared by every method; all statements and transactions go through it.
   */
  private final RoomDatabase __db;

  /**
   * Built once per DAO so its compiled INSERT statement can be reused across inserts.
   */
  private final EntityInsertionAdapter<ChargerStatus> __insertionAdapterOfChargerStatus;

  /**
   * Hands out one compiled statement that is reused, so each acquire must be paired with a
   * release.
   */
  private final SharedSQLiteStatement __preparedStmtOfDelete;

  public ChargerStatusDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfChargerStatus = new EntityInsertionAdapter<ChargerStatus>(__db) {
      @Override
      public String createQuery() {
        // OR REPLACE, as the DAO declares: a row whose key already exists is replaced. The column
        // order here fixes bind indices 1 to 12 below.
        return "INSERT OR REPLACE INTO `ChargerStatus` (`_id`,`user_id`,`charger_id`,`power_source`,`charger_mode`,`charger_voltage`,`charger_current`,`temperature`,`charger_system_fault`,`charger_module_status_byte`,`battery_charging_summary`,`time`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ChargerStatus value) {
        // The key is a boxed Long; a null is bound as SQL NULL because unboxing it for bindLong
        // would throw NullPointerException.
        if (value.get_id() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, value.get_id());
        }
        // The remaining columns come from primitive getters; any int values widen to long for
        // bindLong.
        stmt.bindLong(2, value.getUserId());
        stmt.bindLong(3, value.getChargerId());
        stmt.bindLong(4, value.getPowerSource());
        stmt.bindLong(5, value.getChargeMode());
        stmt.bindLong(6, value.getChargeVoltage());
        stmt.bindLong(7, value.getChargeCurrent());
        stmt.bindLong(8, value.getTemperature());
        stmt.bindLong(9, value.getChargerSystemFault());
        stmt.bindLong(10, value.getChargeModuleStatusByte());
        stmt.bindLong(11, value.getBatteryChargingSummary());
        stmt.bindLong(12, value.getTime());
      }
    };
    this.__preparedStmtOfDelete = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // SQLite table names are case-insensitive, so this lowercase name matches the
        // `ChargerStatus` table that insert writes to.
        final String _query = "delete from chargerstatus where _id = ?";
        return _query;
      }
    };
  }

  @Override
  public Object insert(final ChargerStatus chargerStatus,
      Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        // If the insert throws, setTransactionSuccessful is skipped and endTransaction in the
        // finally block rolls the write back.
        __db.beginTransaction();
        try {
          __insertionAdapterOfChargerStatus.insert(chargerStatus);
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
        // The id is bound to the acquired statement before the transaction opens; index 1 is its
        // only placeholder.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDelete.acquire();
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, id);
        __db.beginTransaction();
        try {
          _stmt.executeUpdateDelete();
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
          // Released after the transaction ends and even on failure, so the next delete call can
          // acquire the statement again.
          __preparedStmtOfDelete.release(_stmt);
        }
      }
    }, $completion);
  }

  @Override
  public Object list(final int max, Continuation<? super List<ChargerStatus>> $completion) {
    // Newest first by time, as the DAO declares. A negative max means no limit.
    final String _sql = "select * from chargerstatus order by time desc limit ?";
    // Takes a pooled query object sized for one bound argument.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // The limit is bound when list is called, not when the Callable later runs.
    _statement.bindLong(_argIndex, max);
    // false: a plain read needs no transaction.
    return CoroutinesRoom.execute(__db, false, new Callable<List<ChargerStatus>>() {
      @Override
      public List<ChargerStatus> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Column positions are resolved once before the loop; a missing column throws
          // IllegalArgumentException instead of reading the wrong field.
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
          final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "user_id");
          final int _cursorIndexOfChargerId = CursorUtil.getColumnIndexOrThrow(_cursor, "charger_id");
          final int _cursorIndexOfPowerSource = CursorUtil.getColumnIndexOrThrow(_cursor, "power_source");
          final int _cursorIndexOfChargeMode = CursorUtil.getColumnIndexOrThrow(_cursor, "charger_mode");
          final int _cursorIndexOfChargeVoltage = CursorUtil.getColumnIndexOrThrow(_cursor, "charger_voltage");
          final int _cursorIndexOfChargeCurrent = CursorUtil.getColumnIndexOrThrow(_cursor, "charger_current");
          final int _cursorIndexOfTemperature = CursorUtil.getColumnIndexOrThrow(_cursor, "temperature");
          final int _cursorIndexOfChargerSystemFault = CursorUtil.getColumnIndexOrThrow(_cursor, "charger_system_fault");
          final int _cursorIndexOfChargeModuleStatusByte = CursorUtil.getColumnIndexOrThrow(_cursor, "charger_module_status_byte");
          final int _cursorIndexOfBatteryChargingSummary = CursorUtil.getColumnIndexOrThrow(_cursor, "battery_charging_summary");
          final int _cursorIndexOfTime = CursorUtil.getColumnIndexOrThrow(_cursor, "time");
          // Pre-sized to the row count so adding rows does not resize the list.
          final List<ChargerStatus> _result = new ArrayList<ChargerStatus>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final ChargerStatus _item;
            final Long _tmp;
            // A NULL _id is kept as null rather than read as 0, which getLong would return.
            if (_cursor.isNull(_cursorIndexOfId)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getLong(_cursorIndexOfId);
            }
            _item = new ChargerStatus();
            _item.set_id(_tmp);
            final int _tmpUserId;
            _tmpUserId = _cursor.getInt(_cursorIndexOfUserId);
            _item.setUserId(_tmpUserId);
            final long _tmpChargerId;
            _tmpChargerId = _cursor.getLong(_cursorIndexOfChargerId);
            _item.setChargerId(_tmpChargerId);
            final int _tmpPowerSource;
            _tmpPowerSource = _cursor.getInt(_cursorIndexOfPowerSource);
            _item.setPowerSource(_tmpPowerSource);
            final int _tmpChargeMode;
            _tmpChargeMode = _cursor.getInt(_cursorIndexOfChargeMode);
            _item.setChargeMode(_tmpChargeMode);
            final int _tmpChargeVoltage;
            _tmpChargeVoltage = _cursor.getInt(_cursorIndexOfChargeVoltage);
            _item.setChargeVoltage(_tmpChargeVoltage);
            final int _tmpChargeCurrent;
            _tmpChargeCurrent = _cursor.getInt(_cursorIndexOfChargeCurrent);
            _item.setChargeCurrent(_tmpChargeCurrent);
            final int _tmpTemperature;
            _tmpTemperature = _cursor.getInt(_cursorIndexOfTemperature);
            _item.setTemperature(_tmpTemperature);
            // charger_system_fault, charger_id and time are read as long, matching the long values
            // bound on insert.
            final long _tmpChargerSystemFault;
            _tmpChargerSystemFault = _cursor.getLong(_cursorIndexOfChargerSystemFault);
            _item.setChargerSystemFault(_tmpChargerSystemFault);
            final int _tmpChargeModuleStatusByte;
            _tmpChargeModuleStatusByte = _cursor.getInt(_cursorIndexOfChargeModuleStatusByte);
            _item.setChargeModuleStatusByte(_tmpChargeModuleStatusByte);
            final int _tmpBatteryChargingSummary;
            _tmpBatteryChargingSummary = _cursor.getInt(_cursorIndexOfBatteryChargingSummary);
            _item.setBatteryChargingSummary(_tmpBatteryChargingSummary);
            final long _tmpTime;
            _tmpTime = _cursor.getLong(_cursorIndexOfTime);
            _item.setTime(_tmpTime);
            _result.add(_item);
          }
          return _result;
        } finally {
          // Runs on success or exception: the cursor is closed and the query object goes back to
          // its pool.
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
        // The SQL is rebuilt per call with one placeholder per id, so ids [4, 7, 9] give "in
        // (?,?,?)" bound to 4, 7 and 9 at indices 1 to 3.
        final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
        _stringBuilder.append("delete from chargerstatus where _id in (");
        final int _inputSize = ids.size();
        StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
        _stringBuilder.append(")");
        final String _sql = _stringBuilder.toString();
        final SupportSQLiteStatement _stmt = __db.compileStatement(_sql);
        int _argIndex = 1;
        for (Long _item : ids) {
          // A null element is bound as NULL; in SQL `_id IN (NULL)` is never true, so it deletes
          // nothing.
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
