/*
 * Room entity whose id defaults to 0, so an insert lets SQLite generate the key. name, number and
 * date are free text and may be null.
 */
package com.dalvodex.trick2021.models

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * One row of the call history table caller_main, the shape HoistoryMainDb_Impl creates and checks.
 */
@Entity(tableName = "caller_main", indices = [Index(value = ["id", "name", "number", "date"], unique = true)])
class CallRecord {
    @PrimaryKey(autoGenerate = true)
    var id: Int = 0
    var name: String? = null
    var number: String? = null
    var date: String? = null
}
