/*
 * Stores call records in one SQLite table and reads them back as CallDetails objects.
 * SQLiteOpenHelper creates the table on first use through onCreate. Each method then opens the
 * writable database and uses the column-name constants in the companion, so the schema and the
 * queries must be changed together. Records are keyed by an id that the caller supplies; saveData
 * inserts it, getScheduledCall and delete look it up, and getCallHistory sorts by it. The write
 * methods catch failures and report them as return values rather than throwing.
 */
package com.dalvodex.trick2021

import android.annotation.SuppressLint
import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import android.util.Log
import com.dalvodex.trick2021.aamryqnr.CallDetails
import java.util.ArrayList

class CallHistoryDBOpenHelper(context: Context) :
    SQLiteOpenHelper(context, DATABASE_NAME, null, DATABASE_VERSION) {

    override fun onCreate(db: SQLiteDatabase?) {
        if (db != null) {
            // id is declared INTEGER PRIMARY KEY, so it aliases SQLite's rowid and a second record
            // with the same id is rejected.
            val CREATE_CONTACTS_TABLE = ("CREATE TABLE " + TABLE_NAME + "("
                    + KEY_ID + " INTEGER PRIMARY KEY," + KEY_NAME + " TEXT,"
                    + KEY_NUMBER + " TEXT,"
                    + KEY_DATE + " TEXT,"
                    + KEY_DEVICE + " INTEGER,"
                    + KEY_IMAGE + " TEXT,"
                    + KEY_AUDIO + " TEXT" + ")")
            db.execSQL(CREATE_CONTACTS_TABLE)
        }
    }

    /**
     * This is empty, so raising DATABASE_VERSION runs it and leaves the existing table as it is.
     */
    override fun onUpgrade(db: SQLiteDatabase?, oldVersion: Int, newVersion: Int) {

    }

    fun saveData(
        id: Int,
        name: String,
        number: String,
        date: String,
        device: Int,
        image: String,
        audioPath: String
    ): Long {
        val db = this.writableDatabase
        var insert: Long
        try {
            val cv = ContentValues()

            cv.put(KEY_ID, id)
            cv.put(KEY_NAME, name)
            cv.put(KEY_NUMBER, number)
            cv.put(KEY_DATE, date)
            cv.put(KEY_DEVICE, device)
            cv.put(KEY_IMAGE, image)
            cv.put(KEY_AUDIO, audioPath)
            // insert returns the new row id, or -1 when SQLite rejects the row, as with a
            // duplicate id; an exception caught below returns 0 instead.
            insert = db.insert(TABLE_NAME, null, cv)
        } catch (e: Exception) {
            Log.d("DB1", " " + e.message)
            e.printStackTrace()
            insert = 0L
        }

        return insert
    }

    /**
     * Range is suppressed because getColumnIndex can return -1 for a missing column; the names
     * used here match the columns created in onCreate.
     */
    @SuppressLint("Range")
    fun getCallHistory(): ArrayList<CallDetails> {
        val db = this.writableDatabase
        val callDetailsArrayList = ArrayList<CallDetails>()

        val cursor =
            db.query(TABLE_NAME, null, null, null, null, null, "$KEY_ID ASC")
        if (cursor.moveToFirst()) {
            do {

                val id = cursor.getInt(cursor.getColumnIndex(KEY_ID))
                val name = cursor.getString(cursor.getColumnIndex(KEY_NAME))
                val number = cursor.getString(cursor.getColumnIndex(KEY_NUMBER))
                val date = cursor.getString(cursor.getColumnIndex(KEY_DATE))
                val image = cursor.getString(cursor.getColumnIndex(KEY_IMAGE))
                val device = cursor.getInt(cursor.getColumnIndex(KEY_DEVICE))
                val audio = cursor.getString(cursor.getColumnIndex(KEY_AUDIO))

                val callDetails = CallDetails(id, name, number, date, device, image, audio)
                callDetailsArrayList.add(callDetails)
            } while (cursor.moveToNext())
        }
        cursor.close()
        return callDetailsArrayList
    }

    @SuppressLint("Range")
    fun getScheduledCall(id: String): CallDetails {
        val db = this.writableDatabase

        val cursor = db.query(
            TABLE_NAME, null,
            "$KEY_ID=?",
            arrayOf(id), null, null, null
        )
        var callDetails: CallDetails
        // Because id is the primary key, the loop sees at most one row; if several rows matched,
        // the last one would win.
        if (cursor != null && cursor.moveToFirst()) {
            do {
                val idn = cursor.getInt(cursor.getColumnIndex(KEY_ID))
                val name = cursor.getString(cursor.getColumnIndex(KEY_NAME))
                val number = cursor.getString(cursor.getColumnIndex(KEY_NUMBER))
                val date = cursor.getString(cursor.getColumnIndex(KEY_DATE))
                val image = cursor.getString(cursor.getColumnIndex(KEY_IMAGE))
                val device = cursor.getInt(cursor.getColumnIndex(KEY_DEVICE))
                val audio = cursor.getString(cursor.getColumnIndex(KEY_AUDIO))
                callDetails = CallDetails(idn, name, number, date, device, image, audio)
            } while (cursor.moveToNext())
        } else {
            // When no row matches, a placeholder record with fixed values is returned instead of
            // null, so callers must compare its fields to detect a miss.
            callDetails = CallDetails(11111, "Private Number", "0000000000", "0", 0, "no_photo", "none")
        }
        cursor?.close()

        return callDetails
    }


    fun delete(id: String): Boolean {
        //get writable database as you want to write data
        val db = this.writableDatabase
        var deleted = true

        //delete call details from database based on id
        try {
            // The count of deleted rows is ignored, so deleting an id that does not exist still
            // returns true; only an exception returns false.
            db.delete(TABLE_NAME, "$KEY_ID = ?", arrayOf(id))
        } catch (e: Exception) {
            e.printStackTrace()
            deleted = false
        }
        return deleted
    }


    fun deleteAll(): Boolean {
        //get writable database as you want to write data
        val db = this.writableDatabase
        var deleted: Boolean

        //delete all call details from database
        try {
            // A null where clause deletes every row but keeps the table.
            db.delete(TABLE_NAME, null, null)
            deleted = true
        } catch (e: Exception) {
            e.printStackTrace()
            deleted = false
        }
        return deleted
    }


    companion object {
        /**
         * This is passed to SQLiteOpenHelper, and onCreate runs only when no database of this name
         * exists yet.
         */
        private const val DATABASE_VERSION = 1
        private const val DATABASE_NAME = "CallDatabase"

        private const val TABLE_NAME = "CallData"
        private const val KEY_ID = "id"
        private const val KEY_NAME = "name"
        private const val KEY_DATE = "date"
        private const val KEY_DEVICE = "device"
        private const val KEY_IMAGE = "image"
        private const val KEY_NUMBER = "number"
        private const val KEY_AUDIO = "audio"

    }
}
