/*
 * Robolectric tests of the settings and exit screens reached from StartMainActivity. follow checks
 * that the activity a screen last started is of the expected class, then builds that activity from
 * the intent. tap clicks a view and returns the intent it started, or null when it started none.
 * checkCommonRows asserts the rows both screens share: rate opens this package's store page, share
 * wraps an ACTION_SEND carrying that page in a chooser, and more-apps opens a developer page on
 * the store.
 */
package com.dalvodex.trick2021

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.net.ConnectivityManager
import android.view.View
import com.dalvodex.trick2021.apeqbrsg.ExitActivity
import com.dalvodex.trick2021.apeqbrsg.SettingsActivity
import com.dalvodex.trick2021.apeqbrsg.StartMainActivity
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class AboutExitTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * The store address is built from the running package name, so it follows whatever the
     * application id is.
     */
    private val store = "https://play.google.com/store/apps/details?id=" + app.packageName

    private fun <T : Activity> follow(from: Activity, type: Class<T>): T {
        val intent = shadowOf(from).nextStartedActivity
        assertEquals(type.name, intent.component!!.className)
        return Robolectric.buildActivity(type, intent).setup().get()
    }

    private fun tap(screen: Activity, id: Int): Intent? {
        screen.findViewById<View>(id).performClick()
        // nextStartedActivity takes the intent off the queue, so each tap sees only what its own
        // click started.
        return shadowOf(screen).nextStartedActivity
    }

    private fun checkCommonRows(screen: Activity, moreApps: Int) {
        assertEquals(store, tap(screen, R.id.rate_us)!!.dataString)
        val chooser = tap(screen, R.id.shareUs)!!
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        @Suppress("DEPRECATION") val share = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, share.action)
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT)!!.contains(store))
        val developer = tap(screen, moreApps)!!
        assertEquals(Intent.ACTION_VIEW, developer.action)
        assertTrue(developer.dataString!!.startsWith("https://play.google.com/store/apps/developer?id="))
    }

    @Test
    fun settingsRowsOpenPolicyStoreShareAndDeveloperPage() {
        val main = Robolectric.buildActivity(StartMainActivity::class.java).setup().get()
        main.findViewById<View>(R.id.settings_img).performClick()
        val about = follow(main, SettingsActivity::class.java)

        val policy = tap(about, R.id.priv_policy)!!
        assertEquals(Intent.ACTION_VIEW, policy.action)
        assertEquals(about.getString(R.string.text_PVM), policy.dataString)
        checkCommonRows(about, R.id.moreApps)
    }

    @Test
    fun backOpensExitScreenWhoseRowsWork() {
        val main = Robolectric.buildActivity(StartMainActivity::class.java).setup().get()
        // Back on the main screen must finish it and start ExitActivity, which follow then
        // verifies and builds.
        main.onBackPressed()
        assertTrue(main.isFinishing)
        val exit = follow(main, ExitActivity::class.java)
        // linearLayout15 is visible while a network is reported, and hidden in the offline run
        // below.
        assertEquals(View.VISIBLE, exit.findViewById<View>(R.id.linearLayout15).visibility)

        checkCommonRows(exit, R.id.moreApps2)
        // With no Gmail app that can take the intent, tapping feedback starts nothing and shows
        // only a toast.
        assertEquals(null, tap(exit, R.id.fedback))
        assertEquals("Gmail App is not installed", ShadowToast.getTextOfLatestToast())
        val mail = Intent(Intent.ACTION_SEND).setType("message/rfc822").setPackage("com.google.android.gm")
        // Registering a handler for the Gmail compose intent makes the next tap start it, carrying
        // the feedback address.
        shadowOf(app.packageManager).addResolveInfoForIntent(mail, ResolveInfo().apply {
            activityInfo = ActivityInfo().apply { packageName = "com.google.android.gm"; name = "Compose" }
        })
        val sent = tap(exit, R.id.fedback)!!
        assertArrayEquals(arrayOf("feedback@mail.example"), sent.getStringArrayExtra(Intent.EXTRA_EMAIL))

        val back = tap(exit, R.id.bcktoapp)!!
        assertEquals(StartMainActivity::class.java.name, back.component!!.className)
        assertTrue(exit.isFinishing)

        val cm = app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // A null active network makes the next ExitActivity treat the device as offline, and its
        // exitad row then finishes that screen.
        shadowOf(cm).setActiveNetworkInfo(null)
        val offline = Robolectric.buildActivity(ExitActivity::class.java).setup().get()
        assertEquals(View.GONE, offline.findViewById<View>(R.id.linearLayout15).visibility)
        offline.findViewById<View>(R.id.exitad).performClick()
        assertTrue(offline.isFinishing)
    }
}
