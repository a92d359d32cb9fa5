/*
 * Activity that shows a two-column grid of twelve caller characters and returns the chosen name
 * and image URI to the activity that started it through setResult. onCreate sets up a banner that
 * stays hidden until it loads, starts loading an interstitial, and reads a pick counter from
 * CallerPrefs before setupCharacters builds the list, adapter and grid. Each pick increments and
 * saves the counter. On the second pick the interstitial is shown if it has loaded, and its close
 * handler resets the counter and returns the result. Other picks, and a second pick with no loaded
 * ad, return the result and finish at once.
 */
package com.dalvodex.trick2021.apeqbrsg

import android.content.ContentResolver
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dalvodex.trick2021.R
import com.dalvodex.trick2021.adapters.BannerAdapter
import com.dalvodex.trick2021.tatnfmut.CallerPrefs
import com.dalvodex.trick2021.models.BannerItem
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.InterstitialAd

class CharactersActivity : AppCompatActivity() {
    private var recyclerView: RecyclerView? = null
    private var adapter: BannerAdapter? = null
    private val characters = ArrayList<BannerItem?>()
    /**
     * Stores the pick count in CallerPrefs, and onCreate reads it back, so the ad cadence carries
     * across separate visits to this screen.
     */
    var counter: CallerPrefs? = null
        private set
    var interstitialAd: InterstitialAd? = null
        private set
    /**
     * In-memory copy of the stored pick count, written to and reread from counter after each
     * change.
     */
    var count = 0
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_characters)
        setupAdView()
        interstitialAd = InterstitialAd(this)
        // Loading starts here so the ad has a chance to be ready by the time a character is
        // picked.
        interstitialAd!!.setAdUnitId(resources.getString(R.string.ad_mob_interstitial_ads))
        interstitialAd!!.loadAd(AdRequest.Builder().build())
        counter = CallerPrefs(this)
        count = counter?.getAdCharacters()!!
        recyclerView = findViewById(R.id.characters_recycler)
        setupCharacters()
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    private fun setupAdView() {
        val adView = findViewById<AdView>(R.id.adView)
        val request = AdRequest.Builder().build()
        adView.loadAd(request)
        adView.setVisibility(View.GONE)
        adView.setAdListener(object : AdListener() {
            override fun onAdFailedToLoad(i: Int) {
                super.onAdFailedToLoad(i)
                Log.d("TAG", "onAdFailedToLoad: $i")
            }

            override fun onAdLoaded() {
                super.onAdLoaded()
                adView.setVisibility(View.VISIBLE)
            }
        })
    }

    private fun setupCharacters() {
        // Each image is kept as an android.resource URI string from getImageUri, so the result can
        // carry it as a plain string extra.
        characters.add(BannerItem("Dad", getImageUri(this, R.drawable.design_snackbar_padding_vertical)))
        characters.add(BannerItem("Mom", getImageUri(this, R.drawable.hint_alpha_material_dark)))
        characters.add(BannerItem("Boss", getImageUri(this, R.drawable.design_bottom_navigation_margin)))
        characters.add(BannerItem("Boyfriend", getImageUri(this, R.drawable.design_bottom_navigation_shadow_height)))
        characters.add(BannerItem("Girfriend", getImageUri(this, R.drawable.fastscroll_margin)))
        characters.add(BannerItem("Husband", getImageUri(this, R.drawable.font_size_small)))
        characters.add(BannerItem("Lawyer", getImageUri(this, R.drawable.gnt_medium_template_bottom_weight)))
        characters.add(BannerItem("Wife", getImageUri(this, R.drawable.mtrl_btn_elevation)))
        characters.add(BannerItem("Pizza", getImageUri(this, R.drawable.media2_widget_full_settings_width)))
        characters.add(BannerItem("President", getImageUri(this, R.drawable.media2_widget_music_view_full_image_size)))
        characters.add(BannerItem("Ronaldo", getImageUri(this, R.drawable.media2_widget_settings_main_text_size)))
        characters.add(BannerItem("Santa", getImageUri(this, R.drawable.media2_widget_settings_offset)))
        adapter = BannerAdapter(this, characters)
        recyclerView!!.setHasFixedSize(true)
        // Two spans, so the twelve characters fill six rows.
        val layoutManager = GridLayoutManager(this, 2)
        val itemDecoration = SpacingItemDecoration(this, 2, 2, 2, 2)
        recyclerView!!.addItemDecoration(itemDecoration)
        recyclerView!!.setLayoutManager(layoutManager)
        recyclerView!!.setAdapter(adapter)
        adapter!!.setOnItemClickListener(object : BannerAdapter.OnBannerClickListener {
            override fun onItemClick(view: View?, position: Int, item: BannerItem?) {
                count++
                counter?.setAdCharacters(count)
                // Read back from prefs so count matches the stored value.
                count = counter?.getAdCharacters()!!
                // Every second pick shows the interstitial first, if one is loaded
                if (count == 2) {
                    if (interstitialAd?.isLoaded!!) {
                        interstitialAd?.show()
                    } else {
                        // No ad ready, so the counter steps back to 1 and the next pick tries
                        // again. For example, stored 1 becomes 2 on this pick, then drops back to
                        // 1.
                        count--
                        counter?.setAdCharacters(count)
                        val resultIntent = Intent()
                        resultIntent.putExtra("name", item!!.name)
                        resultIntent.putExtra("img", item.image)
                        setResult(RESULT_OK, resultIntent)
                        finish()
                    }
                } else {
                    val resultIntent = Intent()
                    resultIntent.putExtra("name", item!!.name)
                    resultIntent.putExtra("img", item.image)
                    setResult(RESULT_OK, resultIntent)
                    finish()
                }
                // The listener is registered on every click so onAdClosed returns the item just
                // picked. On the ad path, this handler is what sets the result and finishes.
                interstitialAd!!.setAdListener(object : AdListener() {
                    override fun onAdClosed() {
                        super.onAdClosed()
                        // Reset to 0 so the next ad comes after two more picks.
                        count = 0
                        counter?.setAdCharacters(count)
                        val resultIntent = Intent()
                        resultIntent.putExtra("name", item!!.name)
                        resultIntent.putExtra("img", item.image)
                        setResult(RESULT_OK, resultIntent)
                        finish()
                    }
                })
            }
        })
    }

    companion object {
        fun getImageUri(context: Context, resId: Int): String {
            val result = Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + context.resources.getResourcePackageName(resId)
                    + '/' + context.resources.getResourceTypeName(resId) + '/' + context.resources.getResourceEntryName(resId))
            return result.toString()
        }
    }
}
