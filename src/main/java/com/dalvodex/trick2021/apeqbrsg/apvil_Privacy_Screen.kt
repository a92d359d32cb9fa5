/*
 * Shows a privacy notice once per install and then gets out of the way on later launches. A
 * boolean in private preferences decides the path: if it was already cleared, Mobile Ads is
 * initialized and the splash screen opens. Otherwise the policy text is read from an asset on a
 * worker thread, posted back to the main thread and shown as HTML. Tapping the accept view clears
 * the flag, initializes ads and opens the main screen, so the next launch takes the short path.
 */
package com.dalvodex.trick2021.apeqbrsg

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.os.Handler
import android.text.Html
import android.view.View
import android.widget.ScrollView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.dalvodex.trick2021.R
import com.google.android.gms.ads.MobileAds
import java.io.BufferedReader
import java.io.IOException
import java.io.InputStreamReader

class apvil_Privacy_Screen : AppCompatActivity() {
    var contentView: TextView? = null
    var reader: BufferedReader? = null
    /**
     * Filled by the worker thread and read only inside the posted callback, which runs after the
     * whole file has been read.
     */
    val contentBuilder = StringBuilder()
    private var scrollView: ScrollView? = null
    private lateinit var prefs: SharedPreferences

    fun goToMainScreen() {
        // The flag is written before leaving, and apply saves it in the background.
        prefs.edit().putBoolean("firstTimeprefs_vila", false).apply()
        MobileAds.initialize(this, getString(R.string.text_CB))
        startActivity(Intent(this, StartMainActivity::class.java))
        finish()
    }

    override fun onCreate(
        savedInstanceState: Bundle?
    ) {
        super.onCreate(savedInstanceState)
        prefs = getSharedPreferences("prefs_vila", Context.MODE_PRIVATE)
        // The default of true makes a fresh install, with no stored key, count as a first run.
        val booleanFirstRun = prefs.getBoolean("firstTimeprefs_vila", true)
        if (!booleanFirstRun) {
            MobileAds.initialize(this, getString(R.string.text_CB))
            startActivity(Intent(this, apvil_SplashScreen::class.java))
            finish()
        } else {
            setContentView(R.layout.activity_privacy_screen_vila)

            scrollView = findViewById(R.id.scrollView)
            contentView = findViewById(R.id.privacy_content)
            // Read the bundled policy text off the main thread, then show it as HTML
            val thread = Thread {
                try {
                    reader = BufferedReader(InputStreamReader(assets.open("pvm_privacy.txt")))
                    var line: String? = reader!!.readLine()
                    while (line != null) {
                        // Lines are joined with no separator, so "a" and "b" become "ab". Line
                        // breaks in the file are lost, and layout has to come from HTML tags.
                        contentBuilder.append(line)
                        line = reader!!.readLine()
                    }
                    reader!!.close()
                } catch (e: IOException) {
                    e.printStackTrace()
                }
                Handler(mainLooper).post {
                    if (contentView != null) {
                        contentView!!.text =
                            Html.fromHtml(contentBuilder.toString().trim { it <= ' ' })
                    }
                }
            }
            thread.start()
            findViewById<View>(R.id.statemetnP).setOnClickListener { goToMainScreen() }
        }
    }

}
