/*
 * Follows the launch path screen by screen, and all screens share one budget of seconds. After
 * each idle second the current screen is checked for a started intent, and a new screen is built
 * from that intent. When the seconds run out, or a screen starts nothing more, the last built
 * activity is the one drawn and printed.
 */
package com.dalvodex.trick2021

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.FileOutputStream
import java.time.Duration

/**
 * The README's start command (`mvn -q test -Dtest=Start`): starts the manifest's launcher activity as a user
 * would, lets the main looper run on for `start.seconds` (default 6, past the splash), following each screen the
 * app opens, then writes target/start.png of the screen showing and prints the texts on it. The picture is drawn
 * with `-Drobolectric.graphicsMode=NATIVE`, which Robolectric's native runtime has for x86_64 Linux only.
 */
@RunWith(RobolectricTestRunner::class)
class Start {
    @Test
    fun start() {
        val app = RuntimeEnvironment.getApplication()
        var intent: Intent? = app.packageManager.getLaunchIntentForPackage(app.packageName)
        var activity: Activity? = null
        // Counted down across all screens rather than per screen; a value that is not a whole
        // number makes toLong throw and fails the run.
        var seconds = (System.getProperty("start.seconds") ?: "6").toLong()
        while (intent != null) {
            @Suppress("UNCHECKED_CAST")
            val type = Class.forName(intent.component!!.className) as Class<Activity>
            activity = Robolectric.buildActivity(type, intent).setup().get()
            intent = null
            while (seconds > 0 && intent == null) {
                shadowOf(app.mainLooper).idleFor(Duration.ofSeconds(1))
                seconds--
                intent = shadowOf(activity).nextStartedActivity?.takeIf { it.component != null }
            }
        }
        val screen = activity!!.window.decorView
        // Sizes are raised to at least 1 because createBitmap rejects a zero width or height,
        // which a view that never laid out would have.
        val bitmap = Bitmap.createBitmap(screen.width.coerceAtLeast(1), screen.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        screen.draw(Canvas(bitmap))
        FileOutputStream("target/start.png").use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("SCREEN ${activity.javaClass.simpleName} (target/start.png)")
        texts(screen)
        ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.let { println("DIALOG"); texts(it.window!!.decorView) }
    }

    private fun texts(view: View) {
        // Views that are not visible are skipped together with their whole subtree.
        if (view.visibility != View.VISIBLE) return
        if (view is TextView && view.text.isNotBlank()) println("  " + view.text)
        if (view is ViewGroup) for (i in 0 until view.childCount) texts(view.getChildAt(i))
    }
}
