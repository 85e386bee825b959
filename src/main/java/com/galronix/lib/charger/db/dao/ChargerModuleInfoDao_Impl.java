/*
 * Stores, lists and deletes ChargerModuleInfo records as suspend calls on a RoomDatabase. Every
 * method hands a Callable and the Continuation to CoroutinesRoom.execute, which runs the SQL on
 * Room's executors and resumes the caller when it ends. The constructor prepares the insertion
 * adapter and the single-id delete once for all later calls, while the multi-id delete builds its
 * SQL on each call. Each write sits in its own transaction, which is rolled back if the statement
 * throws.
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

import com.galronix.lib.charger.db.ChargerModuleInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

/**
 * Room DAO for ChargerModuleInfo rows, written against the schema that AppDatabase_Impl creates
 * (table `ChargerModuleInfo`, snake_case columns). Writes run through CoroutinesRoom.execute with
 * true, the read with false.
 */
public final class ChargerModuleInfoDao_Impl extends ChargerModuleInfoDao {
  /**
   * The source of every statement, cursor and transaction in this DAO.
   */
  private final RoomDatabase __db;

  /**
   * Writes one ChargerModuleInfo per call through INSERT OR REPLACE.
   */
  private final EntityInsertionAdapter<ChargerModuleInfo> __insertionAdapterOfChargerModuleInfo;

  /**
   * A reused DELETE by _id: acquire lends it out and release gives it back, so in the common case
   * it is compiled once per DAO.
   */
  private final SharedSQLiteStatement __preparedStmtOfDelete;

  public ChargerModuleInfoDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfChargerModuleInfo = new EntityInsertionAdapter<ChargerModuleInfo>(__db) {
      @Override
      public String createQuery() {
        // OR REPLACE, as the DAO's @Insert(onConflict = REPLACE) asks: a row whose _id already
        // exists is overwritten. The column order here fixes bind indices 1 to 11 below.
        return "INSERT OR REPLACE INTO `ChargerModuleInfo` (`_id`,`user_id`,`charger_id`,`module_index`,`command_voltage`,`command_current`,`output_voltage`,`output_current`,`fault`,`protection_mode`,`time`) VALUES (?,?,?,?,?,?,?,?,?,?,?)";
      }

      // Indices follow the column list in createQuery, so index 4 is module_index and index 11 is
      // time.
      @Override
      public void bind(SupportSQLiteStatement stmt, ChargerModuleInfo value) {
        // A null _id is bound as SQL NULL, so the AUTOINCREMENT key is generated.
        if (value.get_id() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, value.get_id());
        }
        stmt.bindLong(2, value.getUserId());
        stmt.bindLong(3, value.getChargerId());
        // Int fields widen to long, because the statement offers only bindLong for integers.
        stmt.bindLong(4, value.getModuleIndex());
        stmt.bindLong(5, value.getCommandVoltage());
        stmt.bindLong(6, value.getCommandCurrent());
        stmt.bindLong(7, value.getOutputVoltage());
        stmt.bindLong(8, value.getOutputCurrent());
        stmt.bindLong(9, value.getFault());
        stmt.bindLong(10, value.getProtectionMode());
        // time goes in as a long and comes back through getLong unchanged.
        stmt.bindLong(11, value.getTime());
      }
    };
    this.__preparedStmtOfDelete = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM ChargerModuleInfo WHERE `_id` = ?";
        return _query;
      }
    };
  }

  /**
   * The insert runs inside a transaction, so a throw from bind or from the write commits nothing.
   */
  @Override
  public Object insert(final ChargerModuleInfo chargerModuleInfo,
      Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          __insertionAdapterOfChargerModuleInfo.insert(chargerModuleInfo);
          // Reached only if insert returned; otherwise endTransaction undoes the write.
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
        // If another call is using the shared statement, acquire returns a freshly compiled one.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDelete.acquire();
        int _argIndex = 1;
        // An id with no row deletes nothing and does not throw.
        _stmt.bindLong(_argIndex, id);
        __db.beginTransaction();
        try {
          _stmt.executeUpdateDelete();
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
          // Release comes after endTransaction in the same finally, so the statement is given back
          // on every path.
          __preparedStmtOfDelete.release(_stmt);
        }
      }
    }, $completion);
  }

  @Override
  public Object list(final int limit,
      Continuation<? super List<ChargerModuleInfo>> $completion) {
    // Newest first across all chargers and users. A negative limit means no limit.
    final String _sql = "SELECT * FROM ChargerModuleInfo order by time desc limit ?";
    // One argument slot; the query object goes back to Room's pool in the finally below.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // Bound before execute, so a limit of 5 yields at most five rows.
    _statement.bindLong(_argIndex, limit);
    return CoroutinesRoom.execute(__db, false, new Callable<List<ChargerModuleInfo>>() {
      @Override
      public List<ChargerModuleInfo> call() throws Exception {
        // The cursor is not copied to a window and cannot be cancelled, since no signal is passed.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Each column is looked up once by name; a column missing from the table makes the read
          // throw IllegalArgumentException.
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
          final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "user_id");
          final int _cursorIndexOfChargerId = CursorUtil.getColumnIndexOrThrow(_cursor, "charger_id");
          final int _cursorIndexOfModuleIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "module_index");
          final int _cursorIndexOfCommandVoltage = CursorUtil.getColumnIndexOrThrow(_cursor, "command_voltage");
          final int _cursorIndexOfCommandCurrent = CursorUtil.getColumnIndexOrThrow(_cursor, "command_current");
          final int _cursorIndexOfOutputVoltage = CursorUtil.getColumnIndexOrThrow(_cursor, "output_voltage");
          final int _cursorIndexOfOutputCurrent = CursorUtil.getColumnIndexOrThrow(_cursor, "output_current");
          final int _cursorIndexOfFault = CursorUtil.getColumnIndexOrThrow(_cursor, "fault");
          final int _cursorIndexOfProtectionMode = CursorUtil.getColumnIndexOrThrow(_cursor, "protection_mode");
          final int _cursorIndexOfTime = CursorUtil.getColumnIndexOrThrow(_cursor, "time");
          // Presized from the row count to avoid growth while the list is filled.
          final List<ChargerModuleInfo> _result = new ArrayList<ChargerModuleInfo>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final ChargerModuleInfo _item;
            final Long _tmp;
            // Only _id may be null and is read into a Long; every other column is read as a
            // primitive.
            if (_cursor.isNull(_cursorIndexOfId)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getLong(_cursorIndexOfId);
            }
            _item = new ChargerModuleInfo();
            _item.set_id(_tmp);
            final int _tmpUserId;
            _tmpUserId = _cursor.getInt(_cursorIndexOfUserId);
            _item.setUserId(_tmpUserId);
            final long _tmpChargerId;
            // charger_id and time are the long columns, and the rest fit in an int.
            _tmpChargerId = _cursor.getLong(_cursorIndexOfChargerId);
            _item.setChargerId(_tmpChargerId);
            final int _tmpModuleIndex;
            _tmpModuleIndex = _cursor.getInt(_cursorIndexOfModuleIndex);
            _item.setModuleIndex(_tmpModuleIndex);
            final int _tmpCommandVoltage;
            _tmpCommandVoltage = _cursor.getInt(_cursorIndexOfCommandVoltage);
            _item.setCommandVoltage(_tmpCommandVoltage);
            final int _tmpCommandCurrent;
            _tmpCommandCurrent = _cursor.getInt(_cursorIndexOfCommandCurrent);
            _item.setCommandCurrent(_tmpCommandCurrent);
            final int _tmpOutputVoltage;
            _tmpOutputVoltage = _cursor.getInt(_cursorIndexOfOutputVoltage);
            _item.setOutputVoltage(_tmpOutputVoltage);
            final int _tmpOutputCurrent;
            _tmpOutputCurrent = _cursor.getInt(_cursorIndexOfOutputCurrent);
            _item.setOutputCurrent(_tmpOutputCurrent);
            final int _tmpFault;
            _tmpFault = _cursor.getInt(_cursorIndexOfFault);
            _item.setFault(_tmpFault);
            final int _tmpProtectionMode;
            _tmpProtectionMode = _cursor.getInt(_cursorIndexOfProtectionMode);
            _item.setProtectionMode(_tmpProtectionMode);
            final long _tmpTime;
            _tmpTime = _cursor.getLong(_cursorIndexOfTime);
            _item.setTime(_tmpTime);
            _result.add(_item);
          }
          return _result;
        } finally {
          // Runs even if filling an item throws, so the cursor and query are closed and released
          // on every path.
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
        _stringBuilder.append("DELETE FROM ChargerModuleInfo WHERE `_id` IN (");
        final int _inputSize = ids.size();
        StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
        _stringBuilder.append(")");
        final String _sql = _stringBuilder.toString();
        // A new statement on each call, because the text varies with the id count; past SQLite's
        // limit on bound parameters this throws.
        final SupportSQLiteStatement _stmt = __db.compileStatement(_sql);
        int _argIndex = 1;
        // Binds in list order starting at 1; null entries bind NULL and match no row.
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
          // One statement deletes all listed rows at once, and ids with no row are simply skipped.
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
