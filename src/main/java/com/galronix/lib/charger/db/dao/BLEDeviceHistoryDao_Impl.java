/*
 * Persists and reads Bluetooth device connection history rows in a Room database table with the
 * columns ble_name, user_id and last_connect_time. The constructor prepares an insertion adapter
 * and a reusable delete statement once. The three suspend methods pass their work to
 * CoroutinesRoom.execute, which hands the result back through the continuation. insert and delete
 * run inside a database transaction and yield Unit, while all reads every row without one and
 * builds a list.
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
import androidx.sqlite.db.SupportSQLiteStatement;

import com.galronix.lib.charger.db.BLEDeviceHistory;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

@SuppressWarnings({"CastCanBeRemovedNarrowingVariableType", "unchecked"})
public final class BLEDeviceHistoryDao_Impl extends BLEDeviceHistoryDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<BLEDeviceHistory> __insertionAdapterOfBLEDeviceHistory;

  private final SharedSQLiteStatement __preparedStmtOfDelete;

  public BLEDeviceHistoryDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfBLEDeviceHistory = new EntityInsertionAdapter<BLEDeviceHistory>(__db) {
      @Override
      public String createQuery() {
        // With OR REPLACE, an insert that clashes with an existing row on a key or unique
        // constraint removes the old row and stores the new one. Reinserting a device therefore
        // updates its values instead of failing with a constraint error.
        return "INSERT OR REPLACE INTO `BLEDeviceHistory` (`ble_name`,`user_id`,`last_connect_time`) VALUES (?,?,?)";
      }

      @Override
      public void bind(@NonNull final SupportSQLiteStatement stmt,
          @NonNull final BLEDeviceHistory value) {
        // Indices follow the column order of the insert above: 1 is ble_name, 2 is user_id, 3 is
        // last_connect_time. The name is split into its own null case so the column can hold NULL.
        // The two numeric fields are primitives and are always bound.
        if (value.getBleName() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getBleName());
        }
        stmt.bindLong(2, value.getUserId());
        stmt.bindLong(3, value.getLastConnectTime());
      }
    };
    // One compiled delete is shared across calls. delete acquires it and releases it in its
    // finally block, which keeps it available for the next call instead of compiling the SQL
    // again.
    this.__preparedStmtOfDelete = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "delete from bledevicehistory where ble_name = ?";
        return _query;
      }
    };
  }

  @Override
  public Object insert(final BLEDeviceHistory bleDeviceHistory,
      final Continuation<? super Unit> continuation) {
    // The true argument marks this work as a transaction for Room's coroutine dispatch. The
    // callable still opens and ends the SQLite transaction itself.
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          __insertionAdapterOfBLEDeviceHistory.insert(bleDeviceHistory);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, continuation);
  }

  @Override
  public Object delete(final String bleName, final Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfDelete.acquire();
        int _argIndex = 1;
        // A null name binds NULL. Because the = comparison never matches NULL in SQL, such a call
        // deletes no rows.
        if (bleName == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindString(_argIndex, bleName);
        }
        // The argument is bound before the transaction opens. The finally block ends the
        // transaction, which rolls back if executeUpdateDelete threw, and then returns the shared
        // statement even on failure.
        __db.beginTransaction();
        try {
          _stmt.executeUpdateDelete();
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
          __preparedStmtOfDelete.release(_stmt);
        }
      }
    }, continuation);
  }

  @Override
  public Object all(final Continuation<? super List<BLEDeviceHistory>> continuation) {
    // The query has no ORDER BY, so rows come back in whatever order SQLite yields. It has no bind
    // arguments, hence the 0 passed to acquire.
    final String _sql = "select * from bledevicehistory";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return CoroutinesRoom.execute(__db, false, new Callable<List<BLEDeviceHistory>>() {
      @Override
      public List<BLEDeviceHistory> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Column positions are looked up by name once, before the loop, so mapping does not
          // depend on the order select * returns. A missing column throws before any row is read.
          final int _cursorIndexOfBleName = CursorUtil.getColumnIndexOrThrow(_cursor, "ble_name");
          final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "user_id");
          final int _cursorIndexOfLastConnectTime = CursorUtil.getColumnIndexOrThrow(_cursor, "last_connect_time");
          // The list is sized from the cursor's row count. An empty table yields an empty list,
          // not null.
          final List<BLEDeviceHistory> _result = new ArrayList<BLEDeviceHistory>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final BLEDeviceHistory _item;
            _item = new BLEDeviceHistory();
            final String _tmpBleName;
            if (_cursor.isNull(_cursorIndexOfBleName)) {
              _tmpBleName = null;
            } else {
              _tmpBleName = _cursor.getString(_cursorIndexOfBleName);
            }
            _item.setBleName(_tmpBleName);
            final int _tmpUserId;
            _tmpUserId = _cursor.getInt(_cursorIndexOfUserId);
            _item.setUserId(_tmpUserId);
            final long _tmpLastConnectTime;
            _tmpLastConnectTime = _cursor.getLong(_cursorIndexOfLastConnectTime);
            _item.setLastConnectTime(_tmpLastConnectTime);
            _result.add(_item);
          }
          return _result;
        } finally {
          // The cursor is closed and the pooled query released in finally, so both happen even if
          // mapping a row throws.
          _cursor.close();
          _statement.release();
        }
      }
    }, continuation);
  }
}
