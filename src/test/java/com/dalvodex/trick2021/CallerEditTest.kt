/*
 * Tests the caller bottom sheet. Each test starts a fresh main screen through openSheet and reads
 * its results from the shared_call preferences. The tests cover saving with validation, filling
 * the fields from a preset character, and filling them from a gallery image and a contact.
 */
package com.dalvodex.trick2021

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.provider.ContactsContract.CommonDataKinds.Phone
import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dalvodex.trick2021.apeqbrsg.CharactersActivity
import com.dalvodex.trick2021.apeqbrsg.StartMainActivity
import com.dalvodex.trick2021.tatnfmut.CallerEditDialog
import com.google.android.material.bottomsheet.BottomSheetBehavior
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.fakes.RoboCursor

/** The caller sheet opened from the main screen. */
@RunWith(RobolectricTestRunner::class)
class CallerEditTest {
    /**
     * Set by openSheet, so every helper below works on the current test's activity.
     */
    private lateinit var main: StartMainActivity

    /** Taps call_now_img on the main screen and returns the sheet that opens. */
    private fun openSheet(): android.app.Dialog {
        main = Robolectric.buildActivity(StartMainActivity::class.java).setup().get()
        main.findViewById<View>(R.id.call_now_img).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // The sheet is looked up by the tag ActionBottomDialog; under any other tag the lookup
        // gives null and the cast fails.
        return (main.supportFragmentManager.findFragmentByTag("ActionBottomDialog") as CallerEditDialog).dialog!!
    }

    private fun prefs() = main.getSharedPreferences("shared_call", 0)

    private fun text(sheet: android.app.Dialog, id: Int) = sheet.findViewById<EditText>(id).text.toString()

    /** Answers the picker the sheet started with data, as the picked-from screen would. */
    private fun answer(data: Intent) {
        val started = shadowOf(main).nextStartedActivityForResult
        shadowOf(main).receiveResult(started.intent, Activity.RESULT_OK, data)
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun savesNameAndNumberFromMainScreen() {
        val sheet = openSheet()
        // The sheet must open fully expanded.
        assertEquals(BottomSheetBehavior.STATE_EXPANDED,
            BottomSheetBehavior.from(sheet.findViewById<View>(R.id.design_bottom_sheet)).state)
        val name = sheet.findViewById<EditText>(R.id.caller_edit_name)
        // An empty name is rejected with an error on the field and nothing is written, so
        // caller_name stays absent.
        name.setText("")
        sheet.findViewById<View>(R.id.save_btn).performClick()
        assertEquals("Please enter a name", name.error.toString())
        assertFalse(prefs().contains("caller_name"))
        name.setText("Alice")
        sheet.findViewById<EditText>(R.id.caller_edit_number).setText("5551234")
        sheet.findViewById<View>(R.id.save_btn).performClick()
        // A valid save writes both values and dismisses the sheet; idling first lets the dismissal
        // finish.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("Alice", prefs().getString("caller_name", null))
        assertEquals("5551234", prefs().getString("caller_number", null))
        assertFalse(sheet.isShowing)
    }

    @Test
    fun characterPickFillsSheet() {
        val sheet = openSheet()
        sheet.findViewById<View>(R.id.character_select).performClick()
        // peek leaves the started intent queued, so answer can still take it after the characters
        // screen replies.
        val intent = shadowOf(main).peekNextStartedActivityForResult().intent
        val chars = Robolectric.buildActivity(CharactersActivity::class.java, intent).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        val grid = chars.findViewById<RecyclerView>(R.id.characters_recycler)
        // The preset grid must hold 12 characters in two columns. Child 1 is the second preset,
        // whose name, number and picture the sheet must then show and store.
        assertEquals(12, grid.adapter!!.itemCount)
        assertEquals(2, (grid.layoutManager as GridLayoutManager).spanCount)
        grid.getChildAt(1).performClick()
        assertEquals(Activity.RESULT_OK, shadowOf(chars).resultCode)
        answer(shadowOf(chars).resultIntent)
        assertEquals("Mom", text(sheet, R.id.caller_edit_name))
        assertEquals("912 55244 1674", text(sheet, R.id.caller_edit_number))
        // The stored image must equal, as text, the resource URI string that getImageUri builds
        // for that drawable.
        assertEquals(CharactersActivity.getImageUri(main, R.drawable.hint_alpha_material_dark),
            prefs().getString("caller_image", null))
    }

    @Test
    fun galleryPhotoIsStoredAndContactFillsFields() {
        val sheet = openSheet()
        sheet.findViewById<View>(R.id.dp_caller).performClick()
        // A gallery pick stores the returned content URI unchanged as the caller image.
        answer(Intent().setData(Uri.parse("content://media/external/images/media/7")))
        assertEquals("content://media/external/images/media/7", prefs().getString("caller_image", null))
        sheet.findViewById<View>(R.id.contact_select_).performClick()
        val contact = Uri.parse("content://com.android.contacts/data/5")
        // The content resolver returns this one-row cursor for the picked contact URI, and the
        // sheet fills its name and number from it.
        shadowOf(main.contentResolver).setCursor(contact, RoboCursor().apply {
            setColumnNames(listOf(Phone.NUMBER, Phone.DISPLAY_NAME))
            setResults(arrayOf(arrayOf<Any>("0123 456", "Bob")))
        })
        answer(Intent().setData(contact))
        assertEquals("Bob", text(sheet, R.id.caller_edit_name))
        assertEquals("0123 456", text(sheet, R.id.caller_edit_number))
    }
}
