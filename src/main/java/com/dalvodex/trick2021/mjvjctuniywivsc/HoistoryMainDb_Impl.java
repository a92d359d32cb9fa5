package com.dalvodex.trick2021.mjvjctuniywivsc;

import androidx.room.g_2;
import androidx.room.l;
import androidx.room.q.d$d;
import androidx.room.q.d_2;

import b.o.a.c_2;

import com.dalvodex.trick2021.dao.CallDao;
import com.dalvodex.trick2021.dao.CallerDao;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;

/**
 * Room database holding the single `caller_main` table; the DAO is created lazily and shared.
 */
public final class HoistoryMainDb_Impl extends HoistoryMainDb {
  private volatile CallDao callerDao;

  protected g_2 e() {
    return new g_2(this, "caller_main");
  }

  protected c_2 f(androidx.room.a_2 config) {
    // Creates the schema on an empty file. The identity hash inserted into room_master_table must
    // stay equal to the first hash passed below, since Room compares the two when it opens the
    // file.
    l _openCallback = new l(config, new l.a_2(1) {
      public void a(b.o.a.b_2 _db) {
        _db.execSQL("CREATE TABLE IF NOT EXISTS `caller_main` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `name` TEXT, `number` TEXT, `date` TEXT)");
        // This index and the column list must match exactly what g checks below, or opening fails
        // with the IllegalStateException there.
        _db.execSQL("CREATE UNIQUE INDEX `index_caller_main_id_name_number_date` ON `caller_main` (`id`, `name`, `number`, `date`)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"0140873377c7895345bb7dd5a22e0610\")");
      }

      public void b(b.o.a.b_2 _db) {
        _db.execSQL("DROP TABLE IF EXISTS `caller_main`");
      }

      protected void c(b.o.a.b_2 _db) {
        if (HoistoryMainDb_Impl.this.g != null) {
          int _size = HoistoryMainDb_Impl.this.g.size();
          for (int _i = 0; _i < _size; _i++) {
            HoistoryMainDb_Impl.this.g.get(_i).a(_db);
          }
        }
      }

      public void d(b.o.a.b_2 _db) {
        // The database is stored before m runs and before each entry of g is handed the database.
        HoistoryMainDb_Impl.this.a = _db;
        HoistoryMainDb_Impl.this.m(_db);
        if (HoistoryMainDb_Impl.this.g != null) {
          int _size = HoistoryMainDb_Impl.this.g.size();
          for (int _i = 0; _i < _size; _i++) {
            HoistoryMainDb_Impl.this.g.get(_i).b(_db);
          }
        }
      }

      // Builds the expected shape of `caller_main` and compares it with the table on disk. Any
      // difference in column type, nullability, primary key position or index throws instead of
      // running with a mismatched schema.
      protected void g(b.o.a.b_2 _db) {
        final HashMap<String, d_2.a_2> _columnsModelCalls = new HashMap<String, d_2.a_2>(4);
        _columnsModelCalls.put("id", new d_2.a_2("id", "INTEGER", true, 1));
        _columnsModelCalls.put("name", new d_2.a_2("name", "TEXT", false, 0));
        _columnsModelCalls.put("number", new d_2.a_2("number", "TEXT", false, 0));
        _columnsModelCalls.put("date", new d_2.a_2("date", "TEXT", false, 0));
        final HashSet _foreignKeysModelCalls = new HashSet(0);
        final HashSet<d$d> _indicesModelCalls = new HashSet<d$d>(1);
        _indicesModelCalls.add(new d$d("index_caller_main_id_name_number_date", true, Arrays.asList("id", "name", "number", "date")));
        final d_2 _infoModelCalls = new d_2("caller_main", _columnsModelCalls, _foreignKeysModelCalls, _indicesModelCalls);
        final d_2 _existingModelCalls = d_2.a(_db, "caller_main");
        if (! _infoModelCalls.equals(_existingModelCalls)) {
          throw new IllegalStateException("Migration didn't properly handle caller_main(com.dalvodex.trick2021.model.ModelCalls).\n"
                  + " Expected:\n" + _infoModelCalls + "\n"
                  + " Found:\n" + _existingModelCalls);
        }
      }
    }, "0140873377c7895345bb7dd5a22e0610", "b877924020854c887cc92deff9ce10cc");
    final c_2.b_2.a_2 _sqliteConfigBuilder = c_2.b_2.a(config.b);
    _sqliteConfigBuilder.c(config.c);
    // The callback above carries the create statements and the check, so it must be attached to
    // the builder before the helper is built.
    _sqliteConfigBuilder.b(_openCallback);
    final c_2.b_2 _sqliteConfig = _sqliteConfigBuilder.a();
    final c_2 _helper = config.a.a(_sqliteConfig);
    return _helper;
  }

  /**
   * Double-checked locking: the volatile field lets the unlocked read see only a fully built DAO,
   * and the lock makes sure only one CallerDao is ever created.
   */
  @Override
  public CallDao getCallDao() {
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
