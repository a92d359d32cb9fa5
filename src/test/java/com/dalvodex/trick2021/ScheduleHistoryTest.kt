/*
 * Tests the scheduler's History tab against rows and alarms set up the way the Call tab saves
 * them. savedCalls writes rows, exact alarms whose request codes are the row ids, and the next-id
 * count. openHistory walks from the main pager into MainActivity and shows the History tab.
 * AsyncTask work is held in a queue until runBackground, so the list fills only after the first
 * frame, as on a slow disk. Deletes are checked in the list, the database and the remaining alarm
 * request codes. Edits are checked through EditCallActivity and SetTimeActivity results.
 */
package com.dalvodex.trick2021

import android.Manifest
import android.app.Activity
import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.dalvodex.trick2021.apeqbrsg.StartMainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowPausedAsyncTask
import org.robolectric.shadows.ShadowSettings
import java.text.SimpleDateFormat
import java.util.Date

/** The scheduler's History tab: saved calls listed, deleted one by one and all at once, edited and scheduled again. */
@RunWith(RobolectricTestRunner::class)
class ScheduleHistoryTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * A getter, so every read gets the alarm manager of the current application.
     */
    private val alarmManager get() = app.getSystemService(Context.ALARM_SERVICE) as AlarmManager

    /** Background tasks wait for [runBackground], as on a device whose disk answers after the first frame. */
    private val background = ArrayList<Runnable>()

    @Before
    fun queueBackgroundTasks() {
        // Each task handed to the AsyncTask executor is queued instead of run.
        ShadowPausedAsyncTask.overrideExecutor { background.add(it) }
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Runs the queued tasks (MainActivity's remote-config fetch throws on this host: Volley needs org.apache.http). */
    private fun runBackground() {
        // Runs tasks in the order queued, including any a task adds. A task that throws is dropped
        // without failing the test.
        while (background.isNotEmpty()) runCatching { background.removeAt(0).run() }
        idle()
    }

    /** Calls an earlier session saved on the Call tab: rows, alarms and the next call id. */
    private fun savedCalls(vararg names: String, audio: String = "none") {
        names.forEachIndexed { id, name ->
            CallHistoryDBOpenHelper(app).saveData(id, name, "55501$id", "10:15:00 06/0${id + 1}/2030", 1, "no_photo", audio)
            // Same future time for all, so only request codes tell the alarms apart.
            alarmManager.setExact(AlarmManager.RTC_WAKEUP, 1_900_000_000_000L, alarm(id))
        }
        // Stores the count, so the next call saved gets that number as its id: one saved call
        // makes the next one row "1".
        app.getSharedPreferences("fake_data", Context.MODE_PRIVATE).edit().putInt("pref_call_count", names.size).commit()
    }

    private fun alarm(id: Int) = PendingIntent.getBroadcast(app, id, Intent(app, AlarmReceiver::class.java), 0)

    /**
     * Alarms are identified by their PendingIntent request code, which savedCalls sets to the row
     * id.
     */
    private fun alarmIds() = shadowOf(alarmManager).scheduledAlarms.map { shadowOf(it.operation).requestCode }

    /** From the main screen's "Scheduler" page to MainActivity, its History tab showing. */
    private fun openHistory(): MainActivity {
        val start = Robolectric.buildActivity(StartMainActivity::class.java).setup().get()
        val pager = start.findViewById<ViewPager>(ViewIds.viewpager)
        // The "Scheduler" label is on the last page, which must be made current to be laid out.
        pager.currentItem = pager.adapter!!.count - 1
        idle()
        (findText(pager, "Scheduler")!!.parent as View).performClick()
        val main = Robolectric.buildActivity(MainActivity::class.java, shadowOf(start).nextStartedActivity).setup().get()
        idle()
        // Runs the queued loading after the screen is set up, so the list fills after the first
        // frame.
        runBackground()
        // Page 1 of MainActivity's pager is the History tab.
        main.findViewById<ViewPager>(R.id.view_pager).currentItem = 1
        idle()
        return main
    }

    private fun findText(view: View, text: String): View? =
        if (view is TextView && view.text.toString() == text) view
        else (view as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { findText(g.getChildAt(it), text) } }

    /**
     * Reads only the row views the RecyclerView has laid out, in display order.
     */
    private fun rows(main: MainActivity) = main.findViewById<RecyclerView>(R.id.rcvSchedule).let { list ->
        (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(R.id.tv_contact_name).text.toString() }
    }

    private fun answerYes() {
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
    }

    @Test
    fun savedCallsAreListedDeletedOneByOneAndAll() {
        savedCalls("Ann", "Bob", "Cy")
        val main = openHistory()
        assertEquals(listOf("Ann", "Bob", "Cy"), rows(main))
        assertEquals(View.GONE, main.findViewById<View>(R.id.tvNoHistory).visibility)

        // Long-clicking Bob asks for confirmation. Yes removes the row, its database entry and the
        // alarm with request code 1.
        main.findViewById<RecyclerView>(R.id.rcvSchedule).getChildAt(1).performLongClick()
        answerYes()
        assertEquals(listOf("Ann", "Cy"), rows(main))
        assertEquals(listOf("Ann", "Cy"), CallHistoryDBOpenHelper(app).getCallHistory().map { it.name })
        assertEquals(listOf(0, 2), alarmIds().sorted())

        // The toolbar's delete item is visible while there are rows, and confirming it clears
        // rows, database and alarms.
        val deleteAll = main.findViewById<Toolbar>(R.id.toolbar1).menu.findItem(R.id.delete)
        assertTrue(deleteAll.isVisible)
        main.findViewById<Toolbar>(R.id.toolbar1).menu.performIdentifierAction(R.id.delete, 0)
        answerYes()
        assertEquals(listOf<String>(), rows(main))
        assertEquals(0, CallHistoryDBOpenHelper(app).getCallHistory().size)
        assertEquals(listOf<Int>(), alarmIds())
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.tvNoHistory).visibility)
    }

    @Test
    fun editedCallIsScheduledAgainWithItsVoice() {
        val voice = "content://media/external/audio/media/7"
        savedCalls("Ann", audio = voice)
        val main = openHistory()
        main.findViewById<RecyclerView>(R.id.rcvSchedule).getChildAt(0).performClick()
        // Tapping a row opens EditCallActivity for a result, filled from that row.
        val asked = shadowOf(main).nextStartedActivityForResult.intent
        val edit = Robolectric.buildActivity(EditCallActivity::class.java, asked).setup().get()
        assertEquals("Ann", edit.findViewById<EditText>(R.id.tf_name).text.toString())
        edit.findViewById<EditText>(R.id.tf_name).setText("Ann B")
        // Storage permission and overlay drawing are granted before Call, so the call is saved at
        // once.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE)
        ShadowSettings.setCanDrawOverlays(true)
        edit.findViewById<View>(R.id.btCall).performClick()
        // The edit is saved as a new call with id 1, keeping device 1, the number and the voice.
        // The original row and alarm 0 stay.
        val again = CallHistoryDBOpenHelper(app).getScheduledCall("1")
        assertEquals(listOf("Ann B", "555010", "1", voice), listOf(again.name, again.number, again.device.toString(), again.audioPath))
        assertEquals(listOf(0, 1), alarmIds().sorted())

        shadowOf(edit).clickMenuItem(android.R.id.home)
        // Returning the result to the history screen makes it reload, so both rows appear.
        shadowOf(main).receiveResult(asked, Activity.RESULT_OK, null)
        idle()
        assertEquals(listOf("Ann", "Ann B"), rows(main))
    }

    @Test
    fun editedCallIsSavedWhenStorageIsGrantedAtCallAfterAPhotoTapAndTheNextHasItsOwnDate() {
        savedCalls("Ann")
        val main = openHistory()
        main.findViewById<RecyclerView>(R.id.rcvSchedule).getChildAt(0).performClick()
        val edit = Robolectric.buildActivity(EditCallActivity::class.java, shadowOf(main).nextStartedActivityForResult.intent).setup().get()
        ShadowSettings.setCanDrawOverlays(true)
        edit.findViewById<View>(R.id.LtTime).performClick()
        // The time row opens SetTimeActivity for a result. Its result code and intent are passed
        // back to the edit screen.
        val askedTime = shadowOf(edit).nextStartedActivityForResult.intent
        val setTime = Robolectric.buildActivity(SetTimeActivity::class.java, askedTime).setup().get()
        setTime.findViewById<View>(R.id.btn_one_minute).performClick()
        setTime.findViewById<View>(R.id.btn_done).performClick()
        shadowOf(edit).receiveResult(askedTime, shadowOf(setTime).resultCode, shadowOf(setTime).resultIntent)
        // The picked date string, which the saved call must carry.
        val picked = shadowOf(setTime).resultIntent.getStringExtra("date_set")

        // Storage refused at the photo, then granted at Call: the call is saved.
        val storage = arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE)
        // The photo tap asks for storage, and it is refused. Call then asks again, and the grant
        // delivered with the same request code saves the call.
        edit.findViewById<View>(R.id.ivDefaultImage).performClick()
        edit.onRequestPermissionsResult(6, storage, intArrayOf(PackageManager.PERMISSION_DENIED))
        edit.findViewById<View>(R.id.btCall).performClick()
        shadowOf(app).grantPermissions(storage[0])
        edit.onRequestPermissionsResult(6, storage, intArrayOf(PackageManager.PERMISSION_GRANTED))
        assertEquals("Ann" to picked, CallHistoryDBOpenHelper(app).getScheduledCall("1").let { it.name to it.date })

        // The next call, with the form's "Now", is saved with its own time.
        edit.findViewById<EditText>(R.id.tf_name).setText("Bob")
        edit.findViewById<EditText>(R.id.tf_phone_numbers).setText("5550101")
        edit.findViewById<View>(R.id.btCall).performClick()
        // Id 2 comes from the count after the previous save, and its alarm is found by that
        // request code.
        val at = shadowOf(alarmManager).scheduledAlarms.single { shadowOf(it.operation).requestCode == 2 }.triggerAtTime
        // The stored date is the alarm's trigger time formatted as HH:mm:ss MM/dd/yyyy, rather
        // than the earlier picked date.
        assertEquals(SimpleDateFormat("HH:mm:ss MM/dd/yyyy").format(Date(at)), CallHistoryDBOpenHelper(app).getScheduledCall("2").date)
    }
}
