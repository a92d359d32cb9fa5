/*
 * Shows saved call entries from the shared AppData.mCallArrayList in a RecyclerView and lets the
 * user delete one entry, delete all of them, or open one in EditCallActivity. Each deletion goes
 * to CallHistoryDBOpenHelper first. Only when the database reports success does it cancel the
 * AlarmManager broadcast for AlarmReceiver, keyed by the entry id, and then update the list, the
 * adapter and the empty-state text. Shared preferences hold ad timestamps that throttle when a
 * Facebook interstitial is loaded or offered after a single delete. onAttach must run before
 * onCreateView, because onCreateView reads mContext with a non-null assertion.
 */
package com.dalvodex.trick2021

import android.app.Activity
import android.app.AlarmManager
import android.app.AlertDialog
import android.app.PendingIntent
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.dalvodex.trick2021.aamryqnr.CallDetails
import com.facebook.ads.Ad
import com.facebook.ads.AdError
import com.facebook.ads.AdOptionsView
import com.facebook.ads.CacheFlag
import com.facebook.ads.InterstitialAd
import com.facebook.ads.InterstitialAdListener
import com.facebook.ads.MediaView
import com.facebook.ads.NativeAd
import com.facebook.ads.NativeAdLayout

class FragmentHistory : Fragment(), CallHistoryAdapter.ItemClickListener,
    CallHistoryAdapter.ItemSelectClickListener {
    /**
     * Activity stored by the Activity overload of onAttach, used as the context for the
     * non-cancelable ad dialog.
     */
    var aContext: Activity? = null
    /**
     * Holds the same list object as AppData.mCallArrayList, so removing or clearing entries here
     * also changes the shared list.
     */
    lateinit var callArrayList: ArrayList<CallDetails>
    var callHistoryAdapter: CallHistoryAdapter? = null
    lateinit var dbOpenHelper: CallHistoryDBOpenHelper
    var mContext: Context? = null
    lateinit var nativeAd: NativeAd
    lateinit var adView: LinearLayout
    lateinit var adContainer: NativeAdLayout
    lateinit var interstitialAd: InterstitialAd

    /**
     * Request code sent with the edit screen launch and matched again in onActivityResult.
     */
    private val REQUEST_HISTORY: Int = 8

    private val VERSION_NUMBER: String = "fake_data"
    lateinit var pref: SharedPreferences
    /**
     * Minimum gap in milliseconds between interstitial displays: 6 * 60 * 60 * 1000 = 21,600,000
     * ms, or six hours, unless a stored value replaces it in onCreateView.
     */
    var fb_inter_show_time: Long = 6 * 60 * 60 * 1000

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val rootView = inflater.inflate(R.layout.fragment_history, container, false)
        setHasOptionsMenu(true)
        val recyclerView = rootView.findViewById<RecyclerView>(R.id.rcvSchedule)
        val tvNoHistory = rootView.findViewById<TextView>(R.id.tvNoHistory)
        // Assigns the shared list by reference, so the adapter below renders that same list.
        callArrayList = AppData.mCallArrayList
        val context = activity!!
        dbOpenHelper = CallHistoryDBOpenHelper(context)
        // Throws if onAttach has not yet set mContext.
        pref = mContext!!.getSharedPreferences(VERSION_NUMBER, Context.MODE_PRIVATE)

        // A stored "fb_inter_show_time" overrides the six-hour default, which is used when the key
        // is absent.
        fb_inter_show_time = pref.getLong("fb_inter_show_time", 6 * 60 * 60 * 1000)

        // With an empty list, the empty-state text keeps its layout visibility.
        if (callArrayList.size > 0) {
            tvNoHistory.visibility = View.GONE
        }
        callHistoryAdapter = CallHistoryAdapter(this, callArrayList)
        recyclerView.layoutManager = LinearLayoutManager(context)
        recyclerView.adapter = callHistoryAdapter
        return rootView
    }

    /**
     * Builds a new InterstitialAd on every call, replacing any earlier one. Its listener records
     * the display moment under "ad_shown_time", which this method and itemClicked both read.
     */
    private fun loadInterstitial() {
        interstitialAd =
            InterstitialAd(mContext, resources.getString(R.string.facebook_interstitial_id2))

        val interstitialAdListener = object : InterstitialAdListener {
            override fun onInterstitialDisplayed(ad: Ad) {
                val time = System.currentTimeMillis()
                val editor = pref.edit()
                editor.putLong("ad_shown_time", time)
                editor.apply()
            }

            override fun onAdClicked(ad: Ad) {

            }

            override fun onLoggingImpression(ad: Ad) {

            }

            override fun onInterstitialDismissed(ad: Ad) {

            }

            override fun onError(ad: Ad, adError: AdError) {

            }

            override fun onAdLoaded(ad: Ad) {

            }

        }

        // Skip loading while the last interstitial was shown too recently
        if (pref.getLong("ad_shown_time", 0) != 0L) {
            // Example with the default gap: last shown at T and now T+2h, so T+6h > T+2h and the
            // load is skipped. At T+7h the ad loads.
            if (pref.getLong("ad_shown_time", 0) + fb_inter_show_time
                > System.currentTimeMillis()
            ) {
                return
            }
        }


        // CacheFlag.ALL asks the SDK to prefetch all ad assets before reporting the ad as loaded.
        val loadAdConfig =
            interstitialAd.buildLoadAdConfig().withAdListener(interstitialAdListener)
                .withCacheFlags(CacheFlag.ALL).build()
        interstitialAd.loadAd(loadAdConfig)
    }


    /**
     * unregisterView comes first, so the ad is not still bound to a view from an earlier inflation
     * before it is registered again below.
     */
    private fun inflateAd(nativeAd: NativeAd, nativeAdLayout: NativeAdLayout) {
        nativeAd.unregisterView()

        // Add the AdChoices icon
        val inflater = LayoutInflater.from(mContext)
        adView =
            inflater.inflate(R.layout.native_ad_layout, nativeAdLayout, false) as LinearLayout
        // Each call adds another inflated ad view to nativeAdLayout and replaces the adView field.
        nativeAdLayout.addView(adView)
        val adChoicesContainer =
            adView.findViewById<LinearLayout>(R.id.ad_choices_container)
        val adOptionsView = AdOptionsView(mContext, nativeAd, nativeAdLayout)
        adChoicesContainer.removeAllViews()
        adChoicesContainer.addView(adOptionsView, 0)
        val nativeAdIcon = adView.findViewById<MediaView>(R.id.native_ad_icon)
        val nativeAdTitle = adView.findViewById<TextView>(R.id.native_ad_title)
        val nativeAdMedia = adView.findViewById<MediaView>(R.id.native_ad_media)
        val nativeAdSocialContext =
            adView.findViewById<TextView>(R.id.native_ad_social_context)
        val nativeAdBody = adView.findViewById<TextView>(R.id.native_ad_body)
        val sponsoredLabel =
            adView.findViewById<TextView>(R.id.native_ad_sponsored_label)
        val nativeAdCallToAction =
            adView.findViewById<Button>(R.id.native_ad_call_to_action)

        // Set the Text
        nativeAdTitle.text = nativeAd.advertiserName
        nativeAdBody.text = nativeAd.adBodyText
        nativeAdSocialContext.text = nativeAd.adSocialContext
        // INVISIBLE rather than GONE keeps the button's space in the layout when the ad has no
        // call to action.
        nativeAdCallToAction.visibility =
            if (nativeAd.hasCallToAction()) View.VISIBLE else View.INVISIBLE
        nativeAdCallToAction.text = nativeAd.adCallToAction
        sponsoredLabel.text = nativeAd.sponsoredTranslation

        // Register the Title and CTA button to listen for clicks.
        val clickableViews: MutableList<View> =
            ArrayList()
        clickableViews.add(nativeAdTitle)
        clickableViews.add(nativeAdCallToAction)

        // Create native UI using the ad metadata.
        nativeAd.registerViewForInteraction(
            adView,
            nativeAdMedia,
            nativeAdIcon,
            clickableViews
        )
    }

    /**
     * Throws UninitializedPropertyAccessException if loadInterstitial has never run. itemClicked
     * checks isInitialized before reaching this.
     */
    private fun showInterstitial() {
        interstitialAd.show()
    }

    override fun onAttach(activity: Activity) {
        aContext = activity
        super.onAttach(activity)
    }

    /**
     * The dialog cannot be cancelled, so its only exit is OK, which shows the interstitial.
     */
    private fun showAdDialog() {
        val alertDialog = AlertDialog.Builder(aContext)
        alertDialog.setMessage(R.string.ad_alert_delete)
        alertDialog.setCancelable(false)
        alertDialog.setPositiveButton(R.string.ok) { dialog, _ ->
            showInterstitial()
            dialog.dismiss()
        }
        alertDialog.create().show()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        mContext = context
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
    }

    /**
     * Asks for confirmation, deletes on "yes", then may offer an ad. The ad checks run whether or
     * not the database delete succeeded.
     */
    override fun itemClicked(position: Int) {
        val builder = androidx.appcompat.app.AlertDialog.Builder(mContext!!)
        builder.setMessage(R.string.delete)
        builder.setPositiveButton(R.string.yes) { dialogInterface: DialogInterface, _: Int ->
            deleteRecord(position)
            dialogInterface.dismiss()
            // First gate: "inter_admob_shown_time" is unset, or at least one hour (3,600,000 ms)
            // has passed since it. For example, T plus 3,600,000 is <= T+1h, so the gate passes
            // exactly at one hour.
            if (pref.getLong("inter_admob_shown_time", 0) == 0L || pref.getLong("inter_admob_shown_time", 0) + (60 * 60 * 1000) <= System.currentTimeMillis()) {
                // The interstitial may never have been created
                if (::interstitialAd.isInitialized && interstitialAd.isAdLoaded) {
                    // Second gate: no interstitial shown yet, or at least 24 hours (86,400,000 ms)
                    // since "ad_shown_time". Shown at T and now T+25h, T+24h <= T+25h, so the
                    // dialog appears.
                    if (pref.getLong("ad_shown_time", 0) == 0L || pref.getLong(
                            "ad_shown_time",
                            0
                        ) + (24 * 60 * 60 * 1000) <= System.currentTimeMillis()
                    ) {
                        showAdDialog()
                    }
                }
            }

        }
        builder.setNegativeButton(R.string.no) { dialogInterface: DialogInterface, _: Int ->
            dialogInterface.dismiss()
        }
        val alertDialog = builder.create()
        alertDialog.show()
    }

    /**
     * Makes the delete item visible every time the menu is prepared. The safe call skips this if
     * the menu has no such item.
     */
    override fun onPrepareOptionsMenu(menu: Menu) {
        val deleteAll = menu.findItem(R.id.delete)
        deleteAll?.isVisible = true
    }

    /**
     * The delete item opens the confirmation dialog, and the call then still falls through to the
     * superclass for every item.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.delete) {
            showDeleteAllDialog()
        }
        return super.onOptionsItemSelected(item)
    }

    private fun showDeleteAllDialog() {
        val builder = androidx.appcompat.app.AlertDialog.Builder(mContext!!)
        builder.setMessage(R.string.delete_all_text)
        builder.setPositiveButton(R.string.yes) { dialogInterface: DialogInterface, _: Int ->
            deleteAllRecords()
            dialogInterface.dismiss()
        }
        builder.setNegativeButton(R.string.no) { dialogInterface: DialogInterface, _: Int ->
            dialogInterface.dismiss()
        }
        val alertDialog = builder.create()
        alertDialog.show()
    }

    /**
     * Does nothing on an empty list. Ids are collected before the database wipe because the list
     * itself is cleared only at the end.
     */
    private fun deleteAllRecords() {
        if (callArrayList.size > 0) {
            val scheduleIds: ArrayList<Int> = ArrayList()
            val arraySize = callArrayList.size
            for (i in 0 until arraySize) {
                scheduleIds.add(callArrayList[i].id)
            }
            // Alarms are cancelled and the list is cleared only when deleteAll reports success. On
            // failure, both the list and the screen stay unchanged.
            val isSuccess: Boolean = dbOpenHelper.deleteAll()
            if (isSuccess) {
                Toast.makeText(mContext, "All Deleted ", Toast.LENGTH_SHORT).show()
                val anArrayListSize = scheduleIds.size
                for (i in 0 until anArrayListSize) {
                    val alarmIntent = Intent(mContext, AlarmReceiver::class.java)
                    // Reads ids from callArrayList, which still matches scheduleIds here. A
                    // PendingIntent cancels a registered alarm only when request code and intent
                    // target match, so this relies on alarms having been set with the entry id and
                    // AlarmReceiver.
                    val pendingIntent = PendingIntent.getBroadcast(
                        mContext, callArrayList[i].id, alarmIntent,
                        0
                    )
                    val alarmManager =
                        mContext?.getSystemService(Context.ALARM_SERVICE) as AlarmManager
                    alarmManager.cancel(pendingIntent)
                }
                callArrayList.clear()
                callHistoryAdapter?.notifyDataSetChanged()
                // requireView throws if the fragment's view has already been destroyed.
                val tvNoHistory = requireView().findViewById<TextView>(R.id.tvNoHistory)
                tvNoHistory.visibility = View.VISIBLE
            }
        }
    }

    /**
     * Looks up the entry by adapter position, so the position must still be in range of
     * callArrayList.
     */
    private fun deleteRecord(position: Int) {
        val id = callArrayList[position].id
        val details = callArrayList[position]
        // The helper takes the id as a String.
        val isSuccess: Boolean = dbOpenHelper.delete(id.toString())
        if (isSuccess) {
            val intent = Intent(mContext, AlarmReceiver::class.java)
            // Uses the same request-code-equals-id pairing as deleteAllRecords, so only this
            // entry's alarm is cancelled.
            val pendingIntent = PendingIntent.getBroadcast(mContext, id, intent, 0)
            val alarmManager =
                mContext?.getSystemService(Context.ALARM_SERVICE) as AlarmManager
            alarmManager.cancel(pendingIntent)
            // Removes by object rather than index, then notifyItemRemoved animates just that row.
            callArrayList.remove(details)
            callHistoryAdapter?.notifyItemRemoved(position)
        }
        // Runs even when the delete failed, but it changes visibility only once the list is empty.
        if (callArrayList.size == 0) {
            val tvNoHistory = requireView().findViewById<TextView>(R.id.tvNoHistory)
            tvNoHistory.visibility = View.VISIBLE
        }
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        // The pager may set the hint while the page has no view; the list is set with the view.
        if (isVisibleToUser && view != null) {
            // Only hides the empty-state text and never shows it, so an empty list keeps whatever
            // visibility it already has.
            if (callArrayList.size > 0) {
                val tvNoHistory = requireView().findViewById<TextView>(R.id.tvNoHistory)
                tvNoHistory.visibility = View.GONE
            }
            // Redraws all rows from the current contents of the shared list, which may have
            // changed while the page was off screen.
            if (callHistoryAdapter != null) {
                callHistoryAdapter!!.notifyDataSetChanged()
            }
        }
    }

    /**
     * Copies the tapped entry's fields into extras under "name", "number", "device", "image" and
     * "audio", without the entry id.
     */
    override fun itemSelectedClicked(position: Int) {
        val intent = Intent(mContext, EditCallActivity::class.java)
        val bundle = Bundle()
        bundle.putString("name", callArrayList[position].name)
        bundle.putString("number", callArrayList[position].number)
        bundle.putInt("device", callArrayList[position].device)
        bundle.putString("image", callArrayList[position].image)
        bundle.putString("audio", callArrayList[position].audioPath)
        intent.putExtras(bundle)
        startActivityForResult(intent, REQUEST_HISTORY)
    }

    /**
     * Refreshes the list only for this request code with RESULT_OK. Cancelled or other results
     * leave the rows untouched.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == REQUEST_HISTORY) {
            if (resultCode == Activity.RESULT_OK) {
                callHistoryAdapter?.notifyDataSetChanged()
            }
        }
    }
}
