/*
 * Lets the user pick a caller screen from a CreativeViewPager filled by CreativeScreenAdapter,
 * opening at the saved settings.screenNumber. A ScreenEvent posted on EventBus while the activity
 * is started confirms the pick. If an interstitial is loaded, it is shown, and onAdClosed shows
 * the toast and finishes; otherwise the toast and finish happen right away. A back press also
 * shows a loaded interstitial, and backPressed keeps the toast from appearing after it. The banner
 * stays hidden until CallerAdLoadListener reports a loaded ad.
 */
package com.dalvodex.trick2021.apeqbrsg

import android.os.Bundle
import android.os.Handler
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.dalvodex.trick2021.R
import com.dalvodex.trick2021.ViewIds
import com.dalvodex.trick2021.adapters.CreativeScreenAdapter
import com.dalvodex.trick2021.models.ScreenEvent
import com.dalvodex.trick2021.tatnfmut.CallerPrefs
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.InterstitialAd
import com.tbuonomo.creativeviewpager.CreativeViewPager
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import java.util.HashMap

class SelectCallerScreen : AppCompatActivity() {
    /**
     * Created in onCreate; onBackPressed and onMessageEvent use it with !!, so they rely on
     * onCreate having run.
     */
    private var interstitialAd: InterstitialAd? = null

    private fun setupAdView() {
        val adView = findViewById<AdView>(R.id.adView)
        adView.loadAd(AdRequest.Builder().build())
        adView.visibility = View.GONE
        adView.setAdListener(CallerAdLoadListener(adView))
    }

    private var settings: CallerPrefs? = null
    /**
     * Set only when a back press shows the interstitial.
     */
    private var backPressed = false

    override fun onBackPressed() {
        // A loaded interstitial shows before the screen closes; without one, back closes it.
        if (interstitialAd!!.isLoaded) {
            backPressed = true
            interstitialAd!!.show()
        } else {
            super.onBackPressed()
            finish()
        }
    }

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        setContentView(R.layout.activity_select_creative_screen)
        setupAdView()
        settings = CallerPrefs(this)
        interstitialAd = InterstitialAd(this)
        interstitialAd!!.setAdUnitId(this.resources.getString(R.string.ad_mob_interstitial_id))
        //To Load Interstitial Ad
        interstitialAd!!.loadAd(AdRequest.Builder().build())
        interstitialAd!!.setAdListener(object : AdListener() {
            // Closing here confirms the choice the same way onMessageEvent does when no
            // interstitial is shown; after back there is no choice to confirm.
            override fun onAdClosed() {
                super.onAdClosed()
                if (!backPressed) Toast.makeText(this@SelectCallerScreen, "Screen Applied", Toast.LENGTH_SHORT).show()
                finish()
            }
        })
        //Pager Adapter for screen
        val adapter = CreativeScreenAdapter(this)

        // Exceptions from the cast or from setting the adapter are caught and ignored here.
        try {
            (findViewCached(ViewIds.creativeViewPagerView) as CreativeViewPager).setCreativeViewPagerAdapter(
                adapter
            )
            // The posted block runs on the main looper 200 ms later, after the adapter is
            // attached, and outside this try. It reads settings.screenNumber with !!.
            Handler().postDelayed({
                (findViewCached(ViewIds.creativeViewPagerView) as CreativeViewPager).setCurrentItem(
                    settings?.screenNumber!!
                )
            }, 200)
        } catch (e: Exception) {

        }

    }

    /**
     * Removing the listener keeps a later ad close from calling finish or showing a toast for this
     * destroyed activity.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (interstitialAd != null) {
            if (interstitialAd != null) {
                interstitialAd?.setAdListener(null)
            }
        }
    }

    /**
     * EventBus delivers the event on the main thread, and only between onStart and onStop, while
     * the activity is registered.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: ScreenEvent) {
        if (interstitialAd!!.isLoaded) {
            interstitialAd!!.show()
        } else {
            Toast.makeText(this, "Screen Applied", Toast.LENGTH_SHORT).show()
            finish()
        }
    }

    override fun onStart() {
        super.onStart()
        // Paired with the unregister call in onStop.
        EventBus.getDefault().register(this)
    }

    override fun onStop() {
        // Unregistering before super.onStop means no ScreenEvent reaches a stopped activity.
        EventBus.getDefault().unregister(this)
        super.onStop()

    }

    private var viewCache: HashMap<Int, View?>? = null

    /**
     * Stores what findViewById returns, but a stored null still fails the null check, so a missing
     * id is looked up again on every call.
     */
    fun findViewCached(i: Int): View? {
        if (viewCache == null) viewCache = HashMap()
        var v = viewCache!![i]
        if (v == null) {
            v = findViewById(i)
            viewCache!![i] = v
        }
        return v
    }

}
