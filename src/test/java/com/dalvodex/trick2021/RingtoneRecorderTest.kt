/*
 * Exercises the main pager's "Ringtone" and "Record voice" pages through Robolectric. The Ringtone
 * dialog stores call_tune in shared_call preferences. The recorder screen writes files into
 * RecordingsFakeCall and lists them in a RecyclerView. A custom MediaRecorder shadow creates the
 * output file on prepare, so a recording leaves a real file to list, rename and delete. Row
 * actions go through a popup menu found by title. Each step checks both the folder on disk and the
 * stored recording_name or is_Recording.
 */
package com.dalvodex.trick2021

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.media.MediaRecorder
import android.media.RingtoneManager
import android.net.Uri
import android.os.Environment
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.dalvodex.trick2021.apeqbrsg.RecordAudioActivity
import com.dalvodex.trick2021.apeqbrsg.StartMainActivity
import com.kyleduo.switchbutton.SwitchButton
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaRecorder
import java.io.File

/** Ringtone and recorded voice, opened from the main screen's pager pages "Ringtone" and "Record voice". */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [RingtoneRecorderTest.Microphone::class])
class RingtoneRecorderTest {
    /** The device's recorder: like the platform's prepare(), it creates the output file. */
    @Implements(MediaRecorder::class)
    class Microphone : ShadowMediaRecorder() {
        @Implementation
        override fun prepare() {
            // The parent still records the prepared state. The file is written after it, so
            // outputPath is already set.
            super.prepare()
            // Sixteen zero bytes are enough for the file to exist and be listed.
            File(outputPath).writeBytes(ByteArray(16))
        }
    }

    private val app = RuntimeEnvironment.getApplication()
    /**
     * The preferences file the Ringtone dialog and recorder screen write call_tune, recording_name
     * and is_Recording to.
     */
    private val prefs = app.getSharedPreferences("shared_call", 0)
    /**
     * The recorder screen's output folder on external storage, which the test reads directly.
     */
    private val folder = File(Environment.getExternalStorageDirectory(), "RecordingsFakeCall")

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Depth-first search returning the first TextView whose text equals the label exactly, or
     * null.
     */
    private fun find(v: View, text: String): View? {
        if (v is TextView && v.text.toString() == text) return v
        if (v is ViewGroup) for (i in 0 until v.childCount) find(v.getChildAt(i), text)?.let { return it }
        return null
    }

    private fun openPage(label: String): StartMainActivity {
        val main = Robolectric.buildActivity(StartMainActivity::class.java).setup().get()
        val pager = main.findViewById<ViewPager>(ViewIds.viewpager)
        // Pages are only laid out near the current item, so each page is made current and the
        // looper idled before searching.
        for (i in 0 until pager.adapter!!.count) {
            pager.currentItem = i
            idle()
            // The label's parent is the clickable page item.
            find(pager, label)?.let { (it.parent as View).performClick(); idle(); return main }
        }
        // Thrown when no page carries the label, so a missing page fails loudly.
        throw AssertionError("no page $label")
    }

    private fun firstRow(rec: RecordAudioActivity): View {
        // Idles first so the RecyclerView has bound and laid out rows after a change.
        idle()
        return rec.findViewById<RecyclerView>(R.id.recycler_view_audio).getChildAt(0)
    }

    private fun rowMenu(rec: RecordAudioActivity, title: String) {
        firstRow(rec).findViewById<View>(R.id.item_layout).performClick()
        // The popup's content is either the ListView itself or a group whose first child is the
        // ListView.
        val menu = shadowOf(app).latestPopupWindow.contentView.let { it as? ListView ?: (it as ViewGroup).getChildAt(0) as ListView }
        // Picks the item whose text equals title. first throws when no item matches.
        menu.performItemClick(null, (0 until menu.adapter.count).first { menu.adapter.getItem(it).toString() == title }, 0)
        idle()
    }

    @Test
    fun ringtoneChoiceStoresCallTune() {
        openPage("Ringtone")
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.default_ringtone).performClick()
        // The default choice stores the platform's default ringtone URI.
        assertEquals(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE).toString(), prefs.getString("call_tune", null))

        val main = openPage("Ringtone")
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.select_ringtone).performClick()
        val pick = shadowOf(main).nextStartedActivityForResult
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.action)
        // The picker result is delivered by hand, and its data URI is stored as call_tune as it
        // is.
        shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.parse("content://media/external/audio/media/7")))
        assertEquals("content://media/external/audio/media/7", prefs.getString("call_tune", null))
    }

    @Test
    fun recordingMadeListedChosenRenamedDeleted() {
        val main = openPage("Record voice")
        val screen = Robolectric.buildActivity(RecordAudioActivity::class.java, shadowOf(main).nextStartedActivity).setup()
        val rec = screen.get()
        // The user allows the permission prompt; the screen stays open.
        val ask = shadowOf(rec).lastRequestedPermission
        screen.pause()
        shadowOf(app).grantPermissions(*ask.requestedPermissions)
        // IntArray gives zeros, which is PERMISSION_GRANTED for every permission asked.
        rec.onRequestPermissionsResult(ask.requestCode, ask.requestedPermissions, IntArray(ask.requestedPermissions.size))
        screen.resume()
        assertFalse(rec.isFinishing)
        // With an empty folder the "no files" text is visible.
        assertEquals(View.VISIBLE, rec.findViewById<View>(R.id.tvNofiles).visibility)

        // The first tap starts recording and the second stops it, leaving one file.
        rec.findViewById<View>(R.id.play_img).performClick()
        rec.findViewById<View>(R.id.play_img).performClick()
        val made = folder.listFiles()!!.single()
        // Name is Recording- followed by year, month, day, hour, minute and second, with the .3gp
        // extension.
        assertTrue(made.name.matches(Regex("Recording-\\d{4}-\\d\\d-\\d\\d-\\d\\d-\\d\\d-\\d\\d\\.3gp")))
        assertEquals(View.GONE, rec.findViewById<View>(R.id.tvNofiles).visibility)
        assertEquals(made.nameWithoutExtension, firstRow(rec).findViewById<TextView>(R.id.text_title).text.toString())

        // Playing a row also stores its full path as recording_name.
        firstRow(rec).findViewById<View>(R.id.ic_play).performClick()
        assertEquals(made.absolutePath, prefs.getString("recording_name", null))
        // The switch turns on use of the recording, stored as is_Recording.
        rec.findViewById<SwitchButton>(R.id.switch_button).performClick()
        assertTrue(prefs.getBoolean("is_Recording", false))

        rowMenu(rec, "Rename")
        val rename = ShadowDialog.getLatestDialog()
        rename.findViewById<EditText>(R.id.et_name).setText("Dad voice")
        rename.findViewById<View>(R.id.btn_ok).performClick()
        // Rename changes the file on disk, the stored path and the row title, keeping the .3gp
        // extension.
        assertEquals(listOf("Dad voice.3gp"), folder.list()!!.toList())
        assertEquals(File(folder, "Dad voice.3gp").absolutePath, prefs.getString("recording_name", null))
        assertEquals("Dad voice", firstRow(rec).findViewById<TextView>(R.id.text_title).text.toString())

        rowMenu(rec, "Delete")
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        // The negative button cancels deletion, so the file stays.
        assertEquals(1, folder.list()!!.size)
        rowMenu(rec, "Delete")
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        // Confirming deletes the file and removes the row from the adapter.
        assertEquals(0, folder.list()!!.size)
        assertEquals(0, rec.findViewById<RecyclerView>(R.id.recycler_view_audio).adapter!!.itemCount)
    }
}
