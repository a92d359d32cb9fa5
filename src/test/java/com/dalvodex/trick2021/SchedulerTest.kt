/*
 * Drives the call scheduler end to end under Robolectric. The flow starts at the start screen's
 * last pager page and opens MainActivity. From there it goes through the style and time screens
 * started for a result, and ends at the saved database row, the in-memory call list and the alarm.
 * `follow` and `answer` work as a pair: `follow` builds the screen the current activity started
 * for a result, and `answer` hands that finished screen's code and intent back to the caller and
 * drains the looper. The remaining tests open the audio, style and time screens on their own and
 * check the result codes and extras each returns. MediaProvider is registered under the media
 * store authority, so the audio screen's queries and inserts read and write its shared rows list.
 */
package com.dalvodex.trick2021

import android.Manifest
import android.app.Activity
import android.app.AlarmManager
import android.app.AlertDialog
import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.database.Cursor
import android.database.MatrixCursor
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.os.Looper
import android.os.ParcelFileDescriptor
import android.provider.MediaStore
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.dalvodex.trick2021.apeqbrsg.StartMainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaMetadataRetriever
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowSettings
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.util.DataSource
import java.io.File
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

/** The call scheduler (MainActivity's Call tab) and the screens its form opens. */
@RunWith(RobolectricTestRunner::class)
class SchedulerTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * A getter, so each read fetches the preferences file afresh; the style screen writes its
     * chosen position and name into this same file.
     */
    private val prefs get() = app.getSharedPreferences("fake_data", Context.MODE_PRIVATE)

    /**
     * Runs every task already due on the main looper without moving its clock; toasts, dialogs and
     * results from posted work only appear after this.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * The same pattern the scheduler stores in its date column, so a trigger time in ms can be
     * compared with a saved row; it uses the default time zone and locale.
     */
    private fun format(ms: Long) = SimpleDateFormat("HH:mm:ss MM/dd/yyyy").format(Date(ms))

    /** The child of [parent] that holds a text view reading [text]. */
    private fun child(parent: ViewGroup, text: String): View {
        // Depth-first search: a view matches if it is a TextView with exactly this text, or if any
        // descendant matches.
        fun has(v: View): Boolean = v is TextView && v.text.toString() == text ||
            v is ViewGroup && (0 until v.childCount).any { has(v.getChildAt(it)) }
        // Only direct children are returned, so the whole list row or page comes back rather than
        // the inner label; first throws when none matches, which fails the test.
        return (0 until parent.childCount).map { parent.getChildAt(it) }.first { has(it) }
    }

    /** Follows the screen [from] started for a result. */
    private fun <T : Activity> follow(from: Activity, type: Class<T>): Pair<Intent, T> {
        // nextStartedActivityForResult takes the oldest recorded request, so each call consumes
        // one; the assert fails if the caller started a different screen.
        val started = shadowOf(from).nextStartedActivityForResult.intent
        assertEquals(type.name, started.component!!.className)
        // The request intent is returned as well, because answer needs it to route the result
        // back; the screen is built from that same intent, so it sees the caller's extras.
        return started to Robolectric.buildActivity(type, started).setup().get()
    }

    private fun answer(main: Activity, asked: Intent, screen: Activity) {
        // The screen must already have finished, for example through its Done button, so its
        // result code and intent are final.
        assertTrue(screen.isFinishing)
        // receiveResult matches the request intent to its stored request code and calls the
        // caller's onActivityResult with the screen's result.
        shadowOf(main).receiveResult(asked, shadowOf(screen).resultCode, shadowOf(screen).resultIntent)
        idle()
    }

    @Test
    fun callFilledInOnTheFormIsSavedListedAndSet() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE)
        // Overlay permission is granted up front so the start screen does not open its overlay
        // dialog, which would sit in front of the pager.
        ShadowSettings.setCanDrawOverlays(true)
        val start = Robolectric.buildActivity(StartMainActivity::class.java).setup().get()
        val pager = start.findViewById<ViewPager>(ViewIds.viewpager)
        // The scheduler page is the last one; moving there and idling makes the pager create that
        // page's view so child can find it by its label.
        pager.currentItem = pager.adapter!!.count - 1
        idle()
        child(pager, "Scheduler").performClick()
        // The main screen is built from the intent the start screen fired on the page tap, which
        // this call consumes.
        val main = Robolectric.buildActivity(MainActivity::class.java, shadowOf(start).nextStartedActivity).setup().get()
        idle()

        // Submitting the form empty is refused with the name-validation toast before anything is
        // saved.
        main.findViewById<View>(R.id.btCall).performClick()
        assertEquals(app.getString(R.string.valid_name), ShadowToast.getTextOfLatestToast())
        main.findViewById<EditText>(R.id.tf_name).setText("Ann")
        main.findViewById<EditText>(R.id.tf_phone_numbers).setText("555 0100")
        main.findViewById<View>(R.id.LtSelectDevice).performClick()
        val (askedStyle, select) = follow(main, SelectDeviceActivity::class.java)
        // Position 2 of the style list is chosen; Done then returns the style's name, which the
        // form shows as Xiaomi 9.
        select.findViewById<RecyclerView>(R.id.rcvDeviceList).findViewHolderForAdapterPosition(2)!!.itemView.performClick()
        select.findViewById<View>(R.id.btDone).performClick()
        answer(main, askedStyle, select)
        assertEquals("Xiaomi 9", main.findViewById<TextView>(R.id.tvSelectedDevice).text.toString())
        main.findViewById<View>(R.id.LtTime).performClick()
        val (askedTime, setTime) = follow(main, SetTimeActivity::class.java)
        // The one-minute button sets the time to one minute from now; the screen returns it as an
        // absolute time in ms under date_set_m.
        setTime.findViewById<View>(R.id.btn_one_minute).performClick()
        setTime.findViewById<View>(R.id.btn_done).performClick()
        val time = shadowOf(setTime).resultIntent.getLongExtra("date_set_m", 0)
        answer(main, askedTime, setTime)
        assertEquals("1 min", main.findViewById<TextView>(R.id.tvTimeSet).text.toString())

        // A second submit, now with name, number, style and time filled in, saves the call and
        // schedules it.
        main.findViewById<View>(R.id.btCall).performClick()
        idle()
        val seconds = Regex("Call Starts in (\\d+) Seconds").matchEntire(ShadowToast.getTextOfLatestToast())!!.groupValues[1].toLong()
        // The toast's count must lie between the time still left at this line, in whole seconds,
        // and 60. For example, with 59 800 ms left at the click and 59 700 ms left here, the lower
        // bound is 59, so a toast of 59 or 60 passes.
        assertTrue(seconds in (time - System.currentTimeMillis()) / 1000..60)
        // The first saved call gets id "0"; its row keeps the name, the number, the trigger time
        // in the format above and device position 2.
        val row = CallHistoryDBOpenHelper(app).getScheduledCall("0")
        assertEquals(listOf("Ann", "555 0100", format(time), "2"), listOf(row.name, row.number, row.date, row.device.toString()))
        // The call is also appended to the shared in-memory list in AppData.
        assertEquals("Ann", AppData.mCallArrayList.last().name)
        val am = shadowOf(app.getSystemService(Context.ALARM_SERVICE) as AlarmManager)
        // Alarms are told apart by the call_id extra of their PendingIntent; single fails if no
        // alarm or more than one carries the id.
        fun alarm(id: Int) = am.scheduledAlarms.single { shadowOf(it.operation).savedIntent.getIntExtra("call_id", -1) == id }
        val alarm = alarm(0)
        // RTC_WAKEUP at exactly the returned time, so the alarm fires at that wall-clock time even
        // while the device sleeps.
        assertEquals(AlarmManager.RTC_WAKEUP to time, alarm.type to alarm.triggerAtTime)
        val fires = shadowOf(alarm.operation).savedIntent
        // The alarm's intent targets AlarmReceiver and carries the chosen position 2 as
        // pref_device_pos.
        assertEquals(AlarmReceiver::class.java.name to 2, fires.component!!.className to fires.getIntExtra("pref_device_pos", -1))
        // After a successful save the form resets: the name is emptied and the time label goes
        // back to Now.
        assertEquals("" to "Now", main.findViewById<EditText>(R.id.tf_name).text.toString() to
            main.findViewById<TextView>(R.id.tvTimeSet).text.toString())

        // The next call, with the form's "Now", is saved with its own time, not the last call's.
        main.findViewById<EditText>(R.id.tf_name).setText("Bob")
        main.findViewById<EditText>(R.id.tf_phone_numbers).setText("555 0101")
        main.findViewById<View>(R.id.btCall).performClick()
        idle()
        // The second call takes id "1"; its saved date must equal its own alarm's trigger time, so
        // reusing the first call's time would fail here.
        assertEquals(format(alarm(1).triggerAtTime), CallHistoryDBOpenHelper(app).getScheduledCall("1").date)
    }

    @Test
    fun audioScreenListsRecordsAndReturnsTheTappedClip() {
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        // rows lives in a companion object and is shared across tests, so it is cleared first;
        // each row holds the id, title, size in bytes, duration in ms and date added.
        MediaProvider.rows.clear()
        MediaProvider.rows.add(arrayOf(7L, "Birdsong", 250000, 125400L, 50L))
        MediaProvider.rows.add(arrayOf(8L, "Rain", 3500000, 3725000L, 40L))
        // Registers the provider under the media store authority, so the screen's MediaStore
        // queries, inserts and file opens reach it.
        Robolectric.setupContentProvider(MediaProvider::class.java, MediaStore.AUTHORITY)
        val rain = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, 8)
        // Media info for the Rain URI, with a duration of 3 725 000 ms and no preparation delay,
        // lets the shadowed player prepare and play it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, rain), ShadowMediaPlayer.MediaInfo(3725000, 0))
        val recorded = ContentUris.withAppendedId(MediaStore.Audio.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY), 100)
        // The insert returns id 100 under the primary external volume URI; the metadata registered
        // for that URI gives the new recording a 4000 ms duration.
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(app, recorded), MediaMetadataRetriever.METADATA_KEY_DURATION, "4000")

        val audio = Robolectric.buildActivity(AudioActivity::class.java, Intent()).setup().get()
        idle()
        val list = audio.findViewById<RecyclerView>(R.id.rcvAudio)
        val row = child(list, "Birdsong")
        // Birdsong's 125 400 ms shows as 2:05, since 125 s is 2 min 5 s, and its 250 000 bytes
        // show as 244 KB, since 250 000 / 1024 = 244.1 cut to a whole number.
        assertEquals("2:05 244 KB", row.findViewById<TextView>(R.id.tvAudioDuration).text.toString() + " " +
            row.findViewById<TextView>(R.id.tvAudioSize).text)

        audio.findViewById<View>(R.id.fab).performClick()
        idle()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        assertEquals("Recording saved successfully.", ShadowToast.getTextOfLatestToast())
        // The new clip sits at the top because the provider sorts by date added, newest first, and
        // the inserted row's 99 beats Birdsong's 50; its title is the DISPLAY_NAME the screen
        // inserted.
        assertTrue((list.getChildAt(0).findViewById<TextView>(R.id.tvAudioName)).text.startsWith("Fake_call_audio_record_"))

        // After the new clip joined the top, a tap on "Rain" plays and selects "Rain".
        child(list, "Rain").performClick()
        idle()
        // mp is a static player on AudioActivity; the tap started it on Rain's URI.
        assertTrue(AudioActivity.mp.isPlaying)
        audio.findViewById<View>(R.id.ivCheck).performClick()
        assertTrue(audio.isFinishing)
        // The check icon finishes the screen with code 4, returning the selected clip's title as
        // name and its content URI as audio.
        assertEquals(4, shadowOf(audio).resultCode)
        val result = shadowOf(audio).resultIntent
        assertEquals("Rain" to rain.toString(), result.getStringExtra("name") to result.getStringExtra("audio"))
    }

    @Test
    fun recordingStoppedAtOnceIsListedWithNoLength() {
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        // The store starts empty, so the only row after saving is the new recording.
        MediaProvider.rows.clear()
        Robolectric.setupContentProvider(MediaProvider::class.java, MediaStore.AUTHORITY)
        val audio = Robolectric.buildActivity(AudioActivity::class.java, Intent()).setup().get()
        idle()
        audio.findViewById<View>(R.id.fab).performClick()
        idle()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        assertEquals("Recording saved successfully.", ShadowToast.getTextOfLatestToast())
        val row = audio.findViewById<RecyclerView>(R.id.rcvAudio).getChildAt(0)
        // Unlike the test above, no duration metadata is registered for the recording's URI, and
        // the row reads 0:00 although the provider's row holds 4000.
        assertEquals("0:00", row.findViewById<TextView>(R.id.tvAudioDuration).text.toString())
    }

    @Test
    fun styleScreenPreviewsAndStoresTheTappedStyle() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE)
        // Opened with an empty intent, as if started on its own rather than from the form.
        val select = Robolectric.buildActivity(SelectDeviceActivity::class.java, Intent()).setup().get()
        idle()
        select.findViewById<RecyclerView>(R.id.rcvDeviceList).findViewHolderForAdapterPosition(2)!!.itemView.performClick()
        select.findViewById<View>(R.id.btPreview).performClick()
        val preview = shadowOf(select).nextStartedActivity
        assertEquals(AndroidXiaomi9CallActivity::class.java.name to "preview",
            preview.component!!.className to preview.getStringExtra("fake_call"))
        select.findViewById<View>(R.id.btDone).performClick()
        assertTrue(select.isFinishing)
        // Done finishes with code 5 and the style name, and stores the position and name in
        // fake_data; that is the same position the scheduler later saves with a call.
        assertEquals(5 to "Xiaomi 9", shadowOf(select).resultCode to shadowOf(select).resultIntent.getStringExtra("device_name"))
        assertEquals(2 to "Xiaomi 9", prefs.getInt("pref_device_pos", -1) to prefs.getString("pref_device_name", null))
    }

    @Test
    fun timeScreenReturnsThePickedTimeAgainOnReopenAndRefusesAPastOne() {
        val first = Robolectric.buildActivity(SetTimeActivity::class.java, Intent()).setup().get()
        first.findViewById<View>(R.id.btn_custom_time).performClick()
        // Next year keeps 4 March at 9:30 in the future whenever the test runs; month 2 is March
        // because Calendar months start at 0.
        val year = Calendar.getInstance()[Calendar.YEAR] + 1
        (ShadowDialog.getLatestDialog() as DatePickerDialog).apply { updateDate(year, 2, 4) }
            .getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        (ShadowDialog.getLatestDialog() as TimePickerDialog).apply { updateTime(9, 30) }
            .getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // clear() zeroes the seconds and milliseconds, and the returned time must match that to
        // the millisecond.
        val picked = Calendar.getInstance().apply { clear(); set(year, 2, 4, 9, 30) }.timeInMillis
        assertTrue(first.isFinishing)
        // A custom pick finishes the screen at once with code 3, returning the time in ms and the
        // same formatted text in both string extras.
        assertEquals(3, shadowOf(first).resultCode)
        val result = shadowOf(first).resultIntent
        assertEquals(picked, result.getLongExtra("date_set_m", 0))
        assertEquals(format(picked) to format(picked), result.getStringExtra("date_set") to result.getStringExtra("date_set_text"))

        // Reopened on the custom choice, Done returns the picked time again.
        val again = Robolectric.buildActivity(SetTimeActivity::class.java, Intent()).setup().get()
        // A new instance returns the earlier pick on Done alone, so the choice outlives the
        // activity that made it.
        again.findViewById<View>(R.id.btn_done).performClick()
        assertEquals(picked, shadowOf(again).resultIntent.getLongExtra("date_set_m", 0))

        // Today at 00:00 has passed.
        again.findViewById<View>(R.id.btn_custom_time).performClick()
        (ShadowDialog.getLatestDialog() as DatePickerDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        (ShadowDialog.getLatestDialog() as TimePickerDialog).apply { updateTime(0, 0) }
            .getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // A time earlier than now is refused with this toast instead of being returned.
        assertEquals("Invalid Time", ShadowToast.getTextOfLatestToast())
    }

    /** The device's media store holding [rows] (id, title, size, duration, date added); a recording is inserted as id 100. */
    class MediaProvider : ContentProvider() {
        /**
         * A companion list, so every provider instance Robolectric creates, and every test, sees
         * the same rows until they are cleared.
         */
        companion object { val rows = ArrayList<Array<Any>>() }
        override fun onCreate() = true
        override fun getType(uri: Uri): String? = null
        override fun query(uri: Uri, p: Array<String>?, s: String?, a: Array<String>?, o: String?): Cursor {
            val c = MatrixCursor(arrayOf(MediaStore.Audio.Media._ID, MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.SIZE,
                MediaStore.Audio.Media.DURATION, MediaStore.Audio.Media.DATE_ADDED))
            // Projection, selection and order are ignored. A URI ending in media lists every row,
            // and any other URI returns only the row whose id equals its last segment, so a URI
            // ending in 8 yields Rain alone.
            rows.filter { uri.lastPathSegment == "media" || it[0].toString() == uri.lastPathSegment }
                .sortedByDescending { it[4] as Long }.forEach { c.addRow(it) }
            return c
        }
        override fun insert(uri: Uri, v: ContentValues?): Uri {
            // Every insert becomes id 100 with size 6000, duration 4000 and date 99, titled by the
            // inserted DISPLAY_NAME.
            rows.add(arrayOf(100L, v!!.getAsString(MediaStore.Audio.Media.DISPLAY_NAME), 6000, 4000L, 99L))
            return ContentUris.withAppendedId(uri, 100)
        }
        override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor =
            ParcelFileDescriptor.open(File.createTempFile("rec", ".3gp"), ParcelFileDescriptor.MODE_READ_WRITE)
        /**
         * Update and delete report one row changed without touching rows.
         */
        override fun update(uri: Uri, v: ContentValues?, s: String?, a: Array<String>?) = 1
        override fun delete(uri: Uri, s: String?, a: Array<String>?) = 1
    }
}
