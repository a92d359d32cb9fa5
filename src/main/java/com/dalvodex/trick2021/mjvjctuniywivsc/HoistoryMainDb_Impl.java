/*
 * Builds and opens a Room-backed SQLite database with one table, caller_main, whose rows hold an
 * auto-incremented id plus nullable name, number and date text. createOpenHelper hands Room a
 * delegate that creates the schema on first open, checks it against the file and records the
 * opened database. The invalidation tracker watches caller_main so observers hear about writes.
 * The DAO is built lazily once per database instance, and clearAllTables empties the table and
 * then compacts the file.
 */
package com.dalvodex.trick2021.mjvjctuniywivsc;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import com.dalvodex.trick2021.dao.CallDao;
import com.dalvodex.trick2021.dao.CallerDao;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;

public final class HoistoryMainDb_Impl extends HoistoryMainDb {
  /**
   * Set once by getCallDao; volatile so a thread reading it outside the lock sees a fully
   * constructed object.
   */
  private volatile CallDao callerDao;

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // Only caller_main is tracked, so a table added to the schema must also be named here for its
    // changes to reach observers.
    return new InvalidationTracker(this, "caller_main");
  }

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration config) {
    // The first hash string is written into room_master_table below, and Room compares the stored
    // value with it when opening an existing file, so a schema change without a matching hash
    // change makes opening fail.
    RoomOpenHelper _openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(1) {
      public void createAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("CREATE TABLE IF NOT EXISTS `caller_main` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `name` TEXT, `number` TEXT, `date` TEXT)");
        // This index and the column list must match exactly what validateMigration checks below, or
        // opening fails with the IllegalStateException there.
        _db.execSQL("CREATE UNIQUE INDEX `index_caller_main_id_name_number_date` ON `caller_main` (`id`, `name`, `number`, `date`)");
        // room_master_table keeps a single row with id 42 holding the schema identity hash; INSERT
        // OR REPLACE keeps it at one row if this runs again.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"0140873377c7895345bb7dd5a22e0610\")");
      }

      public void dropAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("DROP TABLE IF EXISTS `caller_main`");
      }

      // Runs only when the database file is first created, after createAllTables, so registered
      // callbacks see the fresh empty schema.
      protected void onCreate(SupportSQLiteDatabase _db) {
        if (HoistoryMainDb_Impl.this.mCallbacks != null) {
          int _size = HoistoryMainDb_Impl.this.mCallbacks.size();
          for (int _i = 0; _i < _size; _i++) {
            HoistoryMainDb_Impl.this.mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      public void onOpen(SupportSQLiteDatabase _db) {
        // The database is stored before internalInitInvalidationTracker runs and before each entry
        // of mCallbacks is handed the database.
        HoistoryMainDb_Impl.this.mDatabase = _db;
        HoistoryMainDb_Impl.this.internalInitInvalidationTracker(_db);
        if (HoistoryMainDb_Impl.this.mCallbacks != null) {
          int _size = HoistoryMainDb_Impl.this.mCallbacks.size();
          for (int _i = 0; _i < _size; _i++) {
            HoistoryMainDb_Impl.this.mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      // id is the only primary-key column (position 1), and the three text columns are nullable.
      // TableInfo.read pulls the real description from the file, and any difference in columns,
      // types, nullability, foreign keys or indices throws.
      protected void validateMigration(SupportSQLiteDatabase _db) {
        final HashMap<String, TableInfo.Column> _columnsModelCalls = new HashMap<String, TableInfo.Column>(4);
        _columnsModelCalls.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsModelCalls.put("name", new TableInfo.Column("name", "TEXT", false, 0));
        _columnsModelCalls.put("number", new TableInfo.Column("number", "TEXT", false, 0));
        _columnsModelCalls.put("date", new TableInfo.Column("date", "TEXT", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysModelCalls = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesModelCalls = new HashSet<TableInfo.Index>(1);
        _indicesModelCalls.add(new TableInfo.Index("index_caller_main_id_name_number_date", true, Arrays.asList("id", "name", "number", "date")));
        final TableInfo _infoModelCalls = new TableInfo("caller_main", _columnsModelCalls, _foreignKeysModelCalls, _indicesModelCalls);
        final TableInfo _existingModelCalls = TableInfo.read(_db, "caller_main");
        if (! _infoModelCalls.equals(_existingModelCalls)) {
          throw new IllegalStateException("Migration didn't properly handle caller_main(com.dalvodex.trick2021.models.CallRecord).\n"
                  + " Expected:\n" + _infoModelCalls + "\n"
                  + " Found:\n" + _existingModelCalls);
        }
      }
    }, "0140873377c7895345bb7dd5a22e0610", "b877924020854c887cc92deff9ce10cc");
    final SupportSQLiteOpenHelper.Configuration.Builder _sqliteConfigBuilder = SupportSQLiteOpenHelper.Configuration.builder(config.context);
    _sqliteConfigBuilder.name(config.name);
    _sqliteConfigBuilder.callback(_openCallback);
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = _sqliteConfigBuilder.build();
    final SupportSQLiteOpenHelper _helper = config.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  public void clearAllTables() {
    // Throws on the main thread unless the database was built to allow main-thread queries, since
    // the delete, checkpoint and VACUUM below block.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `caller_main`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // Runs after endTransaction even when the delete failed. The full checkpoint moves
      // write-ahead log pages into the main file, and VACUUM is skipped while an outer transaction
      // is open because SQLite refuses to vacuum inside one.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public CallDao getCallDao() {
    // Fast path without locking; the synchronized block rechecks so two racing threads still share
    // one CallerDao.
    if (callerDao != null) {
      return callerDao;
    } else {
      synchronized(this) {
        if(callerDao == null) {
          callerDao = new CallerDao(this);
        }
        return callerDao;
      }
    }
  }
}
