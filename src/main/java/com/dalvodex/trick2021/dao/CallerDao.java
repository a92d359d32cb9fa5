/*
 * Implements CallDao over the caller_main table: insert adds one CallRecord, clear deletes every
 * row, and getAll reads all rows back into new CallRecord objects. All three run synchronously on
 * the calling thread against the RoomDatabase passed in, and each first asserts that it is not
 * inside a suspending transaction. The insert and delete statements are built once in the
 * constructor and reused. The select query is acquired on each call and released together with its
 * cursor.
 */
package com.dalvodex.trick2021.dao;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.dalvodex.trick2021.models.CallRecord;

import java.util.ArrayList;
import java.util.List;

/**
 * The CallDao implementation for table caller_main, in the form Room generates.
 */
public final class CallerDao implements CallDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<CallRecord> __insertionAdapterOfCallRecord;

  private final SharedSQLiteStatement __preparedStmtOfClear;

  public CallerDao(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfCallRecord = new EntityInsertionAdapter<CallRecord>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) turns an id of 0, the CallRecord default, into NULL, so SQLite assigns the
        // next rowid. Any other id is inserted as given, and a clash with an existing row aborts
        // the insert with a constraint error.
        return "INSERT OR ABORT INTO `caller_main`(`id`,`name`,`number`,`date`) VALUES (nullif(?, 0),?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, CallRecord value) {
        stmt.bindLong(1, value.getId());
        if (value.getName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getName());
        }
        if (value.getNumber() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getNumber());
        }
        if (value.getDate() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getDate());
        }
      }
    };
    this.__preparedStmtOfClear = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM caller_main";
        return _query;
      }
    };
  }

  @Override
  public void insert(final CallRecord callRecord) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfCallRecord.insert(callRecord);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void clear() {
    __db.assertNotSuspendingTransaction();
    // The shared statement is acquired before the transaction and released in finally, so it goes
    // back for reuse even if the delete throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfClear.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfClear.release(_stmt);
    }
  }

  @Override
  public List<CallRecord> getAll() {
    final String _sql = "SELECT * FROM caller_main";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "number");
      final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "date");
      // The list is sized to the cursor's row count. An empty table yields an empty list, never
      // null.
      final List<CallRecord> _result = new ArrayList<CallRecord>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final CallRecord _item;
        _item = new CallRecord();
        // With no ORDER BY, rows come back in whatever order SQLite yields them, so a caller that
        // needs a sort must apply it.
        _item.setId(_cursor.getInt(_cursorIndexOfId));
        _item.setName(_cursor.getString(_cursorIndexOfName));
        _item.setNumber(_cursor.getString(_cursorIndexOfNumber));
        _item.setDate(_cursor.getString(_cursorIndexOfDate));
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
