/*
 * Stores, deletes and reads charge-channel snapshot rows in a Room table of 33 columns. Each row
 * holds owner, charger and channel ids, status, a battery id blob, version strings, pack readings,
 * event counters, thirteen per-cell voltages and a time. The constructor builds an insertion
 * adapter and a shared single-row delete statement. insert, both delete overloads and list are
 * suspend methods that hand their work to CoroutinesRoom.execute and return through the
 * continuation. Writes run inside a database transaction; list reads without one.
 */
package com.galronix.lib.charger.db.dao;

import android.database.Cursor;

import androidx.annotation.NonNull;
import androidx.room.CoroutinesRoom;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.galronix.lib.charger.db.ChargeChannelInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

@SuppressWarnings({"CastCanBeRemovedNarrowingVariableType", "unchecked"})
public final class ChargeChannelDao_Impl extends ChargeChannelDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<ChargeChannelInfo> __insertionAdapterOfChargeChannelInfo;

  private final SharedSQLiteStatement __preparedStmtOfDelete;

  public ChargeChannelDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfChargeChannelInfo = new EntityInsertionAdapter<ChargeChannelInfo>(__db) {
      @Override
      public String createQuery() {
        // OR REPLACE, as the DAO declares: a clash on the primary key replaces that row. The column
        // order here must match the bind indices below, 1 through 33. Adding a column means
        // changing both, and the read in list().
        return "INSERT OR REPLACE INTO `ChargeChannelInfo` (`_id`,`user_id`,`charger_id`,`index`,`status`,`battery_id`,`firmware_version`,`hardware_version`,`voltage`,`current`,`temperature`,`soc`,`fault`,`health`,`cycle_time`,`over_charger_time`,`over_dicharge_time`,`over_temperature_time`,`over_current_time`,`cell1_voltage`,`cell2_voltage`,`cell3_voltage`,`cell4_voltage`,`cell5_voltage`,`cell6_voltage`,`cell7_voltage`,`cell8_voltage`,`cell9_voltage`,`cell10_voltage`,`cell11_voltage`,`cell12_voltage`,`cell13_voltage`,`time`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(@NonNull final SupportSQLiteStatement stmt,
          @NonNull final ChargeChannelInfo value) {
        // _id is a boxed Long, so a null is sent as NULL rather than being unboxed and throwing.
        // battery_id and the two version strings are checked the same way, since each may be null.
        // They are bound as a blob and as text.
        if (value.get_id() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, value.get_id());
        }
        // Indices 2 to 5 and 9 to 33 come from primitive getters, so they need no null check.
        // bindLong accepts the int values by widening.
        stmt.bindLong(2, value.getUserId());
        stmt.bindLong(3, value.getChargerId());
        stmt.bindLong(4, value.getIndex());
        stmt.bindLong(5, value.getStatus());
        if (value.getBatteryId() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindBlob(6, value.getBatteryId());
        }
        if (value.getFirmwareVersion() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getFirmwareVersion());
        }
        if (value.getHardwareVersion() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getHardwareVersion());
        }
        stmt.bindLong(9, value.getVoltage());
        stmt.bindLong(10, value.getCurrent());
        stmt.bindLong(11, value.getTemperature());
        stmt.bindLong(12, value.getSoc());
        stmt.bindLong(13, value.getFault());
        stmt.bindLong(14, value.getHealth());
        stmt.bindLong(15, value.getCycleTime());
        stmt.bindLong(16, value.getOverChargerTime());
        // Index 17 writes the column spelled over_dicharge_time, and list reads it under that same
        // spelling. A rename must change both places together.
        stmt.bindLong(17, value.getOverDischargeTime());
        stmt.bindLong(18, value.getOverTemperatureTime());
        stmt.bindLong(19, value.getOverCurrentTime());
        // Indices 20 to 32 carry cell1 to cell13 in order: cell n goes to index n + 19. For
        // example, cell7 goes to 26 and cell13 to 32.
        stmt.bindLong(20, value.getCell1Voltage());
        stmt.bindLong(21, value.getCell2Voltage());
        stmt.bindLong(22, value.getCell3Voltage());
        stmt.bindLong(23, value.getCell4Voltage());
        stmt.bindLong(24, value.getCell5Voltage());
        stmt.bindLong(25, value.getCell6Voltage());
        stmt.bindLong(26, value.getCell7Voltage());
        stmt.bindLong(27, value.getCell8Voltage());
        stmt.bindLong(28, value.getCell9Voltage());
        stmt.bindLong(29, value.getCell10Voltage());
        stmt.bindLong(30, value.getCell11Voltage());
        stmt.bindLong(31, value.getCell12Voltage());
        stmt.bindLong(32, value.getCell13Voltage());
        // time fills the 33rd and last placeholder. It is bound as a long and read back with
        // getLong in list.
        stmt.bindLong(33, value.getTime());
      }
    };
    // The single-id delete is compiled once and shared. delete(long) acquires it and returns it in
    // its finally block so later calls reuse it.
    this.__preparedStmtOfDelete = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "delete from chargechannelinfo where _id = ?";
        return _query;
      }
    };
  }

  @Override
  public Object insert(final ChargeChannelInfo smartBatteryInfo,
      final Continuation<? super Unit> continuation) {
    // A single insert runs in its own transaction. If it throws, endTransaction rolls back.
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          __insertionAdapterOfChargeChannelInfo.insert(smartBatteryInfo);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, continuation);
  }

  @Override
  public Object delete(final long id, final Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfDelete.acquire();
        int _argIndex = 1;
        // The id is a primitive long, so there is no null case. An id with no matching row deletes
        // nothing, and the transaction still commits.
        _stmt.bindLong(_argIndex, id);
        __db.beginTransaction();
        try {
          _stmt.executeUpdateDelete();
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          // The transaction is ended before the statement is released. The release sits in
          // finally, so the shared statement goes back even when the delete throws.
          __db.endTransaction();
          __preparedStmtOfDelete.release(_stmt);
        }
      }
    }, continuation);
  }

  @Override
  public Object list(final int count, final Continuation<? super List<ChargeChannelInfo>> continuation) {
    // limit ? caps the number of rows at count. With no ORDER BY, SQLite decides which rows fill
    // that cap. SQLite treats a negative limit as no limit, so count = -1 returns every row. A
    // count of 0 returns an empty list.
    final String _sql = "select * from chargechannelinfo limit ?";
    // The pooled query gets one argument slot, and count is bound here before the callable runs.
    // The callable only executes the query.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, count);
    return CoroutinesRoom.execute(__db, false, new Callable<List<ChargeChannelInfo>>() {
      @Override
      public List<ChargeChannelInfo> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Every column index is resolved by name once, before the loop, so the mapping does not
          // rely on the order of select *. A column missing from the table throws before any row
          // is read.
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
          final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "user_id");
          final int _cursorIndexOfChargerId = CursorUtil.getColumnIndexOrThrow(_cursor, "charger_id");
          final int _cursorIndexOfIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "index");
          final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
          final int _cursorIndexOfBatteryId = CursorUtil.getColumnIndexOrThrow(_cursor, "battery_id");
          final int _cursorIndexOfFirmwareVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "firmware_version");
          final int _cursorIndexOfHardwareVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "hardware_version");
          final int _cursorIndexOfVoltage = CursorUtil.getColumnIndexOrThrow(_cursor, "voltage");
          final int _cursorIndexOfCurrent = CursorUtil.getColumnIndexOrThrow(_cursor, "current");
          final int _cursorIndexOfTemperature = CursorUtil.getColumnIndexOrThrow(_cursor, "temperature");
          final int _cursorIndexOfSoc = CursorUtil.getColumnIndexOrThrow(_cursor, "soc");
          final int _cursorIndexOfFault = CursorUtil.getColumnIndexOrThrow(_cursor, "fault");
          final int _cursorIndexOfHealth = CursorUtil.getColumnIndexOrThrow(_cursor, "health");
          final int _cursorIndexOfCycleTime = CursorUtil.getColumnIndexOrThrow(_cursor, "cycle_time");
          final int _cursorIndexOfOverChargerTime = CursorUtil.getColumnIndexOrThrow(_cursor, "over_charger_time");
          final int _cursorIndexOfOverDischargeTime = CursorUtil.getColumnIndexOrThrow(_cursor, "over_dicharge_time");
          final int _cursorIndexOfOverTemperatureTime = CursorUtil.getColumnIndexOrThrow(_cursor, "over_temperature_time");
          final int _cursorIndexOfOverCurrentTime = CursorUtil.getColumnIndexOrThrow(_cursor, "over_current_time");
          final int _cursorIndexOfCell1Voltage = CursorUtil.getColumnIndexOrThrow(_cursor, "cell1_voltage");
          final int _cursorIndexOfCell2Voltage = CursorUtil.getColumnIndexOrThrow(_cursor, "cell2_voltage");
          final int _cursorIndexOfCell3Voltage = CursorUtil.getColumnIndexOrThrow(_cursor, "cell3_voltage");
          final int _cursorIndexOfCell4Voltage = CursorUtil.getColumnIndexOrThrow(_cursor, "cell4_voltage");
          final int _cursorIndexOfCell5Voltage = CursorUtil.getColumnIndexOrThrow(_cursor, "cell5_voltage");
          final int _cursorIndexOfCell6Voltage = CursorUtil.getColumnIndexOrThrow(_cursor, "cell6_voltage");
          final int _cursorIndexOfCell7Voltage = CursorUtil.getColumnIndexOrThrow(_cursor, "cell7_voltage");
          final int _cursorIndexOfCell8Voltage = CursorUtil.getColumnIndexOrThrow(_cursor, "cell8_voltage");
          final int _cursorIndexOfCell9Voltage = CursorUtil.getColumnIndexOrThrow(_cursor, "cell9_voltage");
          final int _cursorIndexOfCell10Voltage = CursorUtil.getColumnIndexOrThrow(_cursor, "cell10_voltage");
          final int _cursorIndexOfCell11Voltage = CursorUtil.getColumnIndexOrThrow(_cursor, "cell11_voltage");
          final int _cursorIndexOfCell12Voltage = CursorUtil.getColumnIndexOrThrow(_cursor, "cell12_voltage");
          final int _cursorIndexOfCell13Voltage = CursorUtil.getColumnIndexOrThrow(_cursor, "cell13_voltage");
          final int _cursorIndexOfTime = CursorUtil.getColumnIndexOrThrow(_cursor, "time");
          final List<ChargeChannelInfo> _result = new ArrayList<ChargeChannelInfo>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final ChargeChannelInfo _item;
            _item = new ChargeChannelInfo();
            // _id is read into a boxed Long with an explicit isNull check, so a NULL column gives
            // null rather than 0.
            final Long _tmp_id;
            if (_cursor.isNull(_cursorIndexOfId)) {
              _tmp_id = null;
            } else {
              _tmp_id = _cursor.getLong(_cursorIndexOfId);
            }
            _item.set_id(_tmp_id);
            final int _tmpUserId;
            _tmpUserId = _cursor.getInt(_cursorIndexOfUserId);
            _item.setUserId(_tmpUserId);
            final long _tmpChargerId;
            _tmpChargerId = _cursor.getLong(_cursorIndexOfChargerId);
            _item.setChargerId(_tmpChargerId);
            final int _tmpIndex;
            _tmpIndex = _cursor.getInt(_cursorIndexOfIndex);
            _item.setIndex(_tmpIndex);
            final int _tmpStatus;
            _tmpStatus = _cursor.getInt(_cursorIndexOfStatus);
            _item.setStatus(_tmpStatus);
            // battery_id and the two version strings are read without an isNull check. On
            // Android's SQLite cursor, getBlob and getString return null for a NULL column, so
            // nulls written by bind come back as null.
            final byte[] _tmpBatteryId;
            _tmpBatteryId = _cursor.getBlob(_cursorIndexOfBatteryId);
            _item.setBatteryId(_tmpBatteryId);
            final String _tmpFirmwareVersion;
            _tmpFirmwareVersion = _cursor.getString(_cursorIndexOfFirmwareVersion);
            _item.setFirmwareVersion(_tmpFirmwareVersion);
            final String _tmpHardwareVersion;
            _tmpHardwareVersion = _cursor.getString(_cursorIndexOfHardwareVersion);
            _item.setHardwareVersion(_tmpHardwareVersion);
            // The readings and counters are stored with bindLong but read back with getInt. Each
            // stored value therefore has to fit in a Java int to come back unchanged.
            final int _tmpVoltage;
            _tmpVoltage = _cursor.getInt(_cursorIndexOfVoltage);
            _item.setVoltage(_tmpVoltage);
            final int _tmpCurrent;
            _tmpCurrent = _cursor.getInt(_cursorIndexOfCurrent);
            _item.setCurrent(_tmpCurrent);
            final int _tmpTemperature;
            _tmpTemperature = _cursor.getInt(_cursorIndexOfTemperature);
            _item.setTemperature(_tmpTemperature);
            final int _tmpSoc;
            _tmpSoc = _cursor.getInt(_cursorIndexOfSoc);
            _item.setSoc(_tmpSoc);
            final int _tmpFault;
            _tmpFault = _cursor.getInt(_cursorIndexOfFault);
            _item.setFault(_tmpFault);
            final int _tmpHealth;
            _tmpHealth = _cursor.getInt(_cursorIndexOfHealth);
            _item.setHealth(_tmpHealth);
            final int _tmpCycleTime;
            _tmpCycleTime = _cursor.getInt(_cursorIndexOfCycleTime);
            _item.setCycleTime(_tmpCycleTime);
            final int _tmpOverChargerTime;
            _tmpOverChargerTime = _cursor.getInt(_cursorIndexOfOverChargerTime);
            _item.setOverChargerTime(_tmpOverChargerTime);
            final int _tmpOverDischargeTime;
            _tmpOverDischargeTime = _cursor.getInt(_cursorIndexOfOverDischargeTime);
            _item.setOverDischargeTime(_tmpOverDischargeTime);
            final int _tmpOverTemperatureTime;
            _tmpOverTemperatureTime = _cursor.getInt(_cursorIndexOfOverTemperatureTime);
            _item.setOverTemperatureTime(_tmpOverTemperatureTime);
            final int _tmpOverCurrentTime;
            _tmpOverCurrentTime = _cursor.getInt(_cursorIndexOfOverCurrentTime);
            _item.setOverCurrentTime(_tmpOverCurrentTime);
            final int _tmpCell1Voltage;
            _tmpCell1Voltage = _cursor.getInt(_cursorIndexOfCell1Voltage);
            _item.setCell1Voltage(_tmpCell1Voltage);
            final int _tmpCell2Voltage;
            _tmpCell2Voltage = _cursor.getInt(_cursorIndexOfCell2Voltage);
            _item.setCell2Voltage(_tmpCell2Voltage);
            final int _tmpCell3Voltage;
            _tmpCell3Voltage = _cursor.getInt(_cursorIndexOfCell3Voltage);
            _item.setCell3Voltage(_tmpCell3Voltage);
            final int _tmpCell4Voltage;
            _tmpCell4Voltage = _cursor.getInt(_cursorIndexOfCell4Voltage);
            _item.setCell4Voltage(_tmpCell4Voltage);
            final int _tmpCell5Voltage;
            _tmpCell5Voltage = _cursor.getInt(_cursorIndexOfCell5Voltage);
            _item.setCell5Voltage(_tmpCell5Voltage);
            final int _tmpCell6Voltage;
            _tmpCell6Voltage = _cursor.getInt(_cursorIndexOfCell6Voltage);
            _item.setCell6Voltage(_tmpCell6Voltage);
            final int _tmpCell7Voltage;
            _tmpCell7Voltage = _cursor.getInt(_cursorIndexOfCell7Voltage);
            _item.setCell7Voltage(_tmpCell7Voltage);
            final int _tmpCell8Voltage;
            _tmpCell8Voltage = _cursor.getInt(_cursorIndexOfCell8Voltage);
            _item.setCell8Voltage(_tmpCell8Voltage);
            final int _tmpCell9Voltage;
            _tmpCell9Voltage = _cursor.getInt(_cursorIndexOfCell9Voltage);
            _item.setCell9Voltage(_tmpCell9Voltage);
            final int _tmpCell10Voltage;
            _tmpCell10Voltage = _cursor.getInt(_cursorIndexOfCell10Voltage);
            _item.setCell10Voltage(_tmpCell10Voltage);
            final int _tmpCell11Voltage;
            _tmpCell11Voltage = _cursor.getInt(_cursorIndexOfCell11Voltage);
            _item.setCell11Voltage(_tmpCell11Voltage);
            final int _tmpCell12Voltage;
            _tmpCell12Voltage = _cursor.getInt(_cursorIndexOfCell12Voltage);
            _item.setCell12Voltage(_tmpCell12Voltage);
            final int _tmpCell13Voltage;
            _tmpCell13Voltage = _cursor.getInt(_cursorIndexOfCell13Voltage);
            _item.setCell13Voltage(_tmpCell13Voltage);
            final long _tmpTime;
            // time and charger_id are the only fields besides _id read as long. Their full 64-bit
            // range round-trips.
            _tmpTime = _cursor.getLong(_cursorIndexOfTime);
            _item.setTime(_tmpTime);
            _result.add(_item);
          }
          return _result;
        } finally {
          // The cursor is closed and the pooled query released in finally, even if mapping a row
          // throws partway through the loop.
          _cursor.close();
          _statement.release();
        }
      }
    }, continuation);
  }

  @Override
  public Object delete(final List<Long> ids, final Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        // The placeholder count depends on the size of ids, so this statement is compiled fresh on
        // each call rather than shared. For ids [4, 9, 12] the SQL becomes delete from
        // chargechannelinfo where _id in (?,?,?), with 4, 9 and 12 bound to indices 1, 2 and 3.
        final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
        _stringBuilder.append("delete from chargechannelinfo where _id in (");
        final int _inputSize = ids.size();
        StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
        _stringBuilder.append(")");
        final String _sql = _stringBuilder.toString();
        final SupportSQLiteStatement _stmt = __db.compileStatement(_sql);
        int _argIndex = 1;
        for (Long _item : ids) {
          // A null entry binds NULL, which IN never matches, so it removes nothing. A duplicate id
          // repeats a placeholder but still deletes its row only once.
          if (_item == null) {
            _stmt.bindNull(_argIndex);
          } else {
            _stmt.bindLong(_argIndex, _item);
          }
          _argIndex++;
        }
        // The whole batch runs as one delete in one transaction. Either every matching row is
        // removed, or none are if executeUpdateDelete throws and endTransaction rolls back.
        __db.beginTransaction();
        try {
          _stmt.executeUpdateDelete();
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, continuation);
  }
}
