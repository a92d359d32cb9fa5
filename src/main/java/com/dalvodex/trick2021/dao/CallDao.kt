/*
 * Storage contract for call records: insert one, read all, or delete all.
 */
package com.dalvodex.trick2021.dao

import com.dalvodex.trick2021.models.CallRecord

interface CallDao {
    fun insert(callRecord: CallRecord?)

    fun getAll(): List<CallRecord?>

    fun clear()
}
