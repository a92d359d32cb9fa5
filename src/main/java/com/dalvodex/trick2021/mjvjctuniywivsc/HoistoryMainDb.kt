/*
 * Builds the one Room database for call history lazily, on first request, and hands the same
 * instance to every caller afterwards.
 */
package com.dalvodex.trick2021.mjvjctuniywivsc

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import com.dalvodex.trick2021.dao.CallDao
import com.dalvodex.trick2021.models.CallRecord

/**
 * The call history database (table caller_main). Its callers query on the main thread, so the one
 * shared instance allows that.
 */
@Database(entities = [CallRecord::class], version = 1, exportSchema = false)
abstract class HoistoryMainDb : RoomDatabase() {
    abstract fun getCallDao(): CallDao

    companion object {
        private var instance: HoistoryMainDb? = null

        @JvmStatic
        @Synchronized
        fun getInstance(context: Context): HoistoryMainDb {
            if (instance == null) {
                instance = Room.databaseBuilder(context.applicationContext, HoistoryMainDb::class.java, "hoistory_main_db")
                    .allowMainThreadQueries()
                    .build()
            }
            return instance!!
        }
    }
}
