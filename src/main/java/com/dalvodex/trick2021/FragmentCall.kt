/*
 * Builds a scheduled fake incoming call from a name, a phone number, an optional photo, an audio
 * choice, a device choice and a time, then saves it and sets an alarm. Taps go through onClick,
 * which first asks requestPerm for the needed permission. If the permission is already granted,
 * the action runs at once. Otherwise onRequestPermissionsResult resumes the action later, using
 * the companion's selection flags. Picker and settings screens return through onActivityResult,
 * which fills the form fields or the companion state (uri, audioPath, scheduleTime, scheduleDate).
 * saveData writes preferences and checks the overlay permission before setNotification stores the
 * record, sets the alarm and resets the form.
 */
package com.dalvodex.trick2021

import android.Manifest
import android.app.Activity
import android.app.AlarmManager
import android.app.AlertDialog
import android.app.PendingIntent
import android.content.ContentUris
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.database.Cursor
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.ContactsContract
import android.provider.ContactsContract.CommonDataKinds.Phone
import android.provider.ContactsContract.Contacts
import android.provider.Settings
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.core.app.ActivityCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.dalvodex.trick2021.aamryqnr.CallDetails
import com.facebook.ads.Ad
import com.facebook.ads.AdError
import com.facebook.ads.AdOptionsView
import com.facebook.ads.CacheFlag
import com.facebook.ads.InterstitialAd
import com.facebook.ads.InterstitialAdListener
import com.facebook.ads.MediaView
import com.facebook.ads.NativeAdLayout
import com.facebook.ads.NativeBannerAd
import com.mopub.mobileads.MoPubView

import de.hdodenhof.circleimageview.CircleImageView

import kotlinx.android.synthetic.main.fragment_call.*

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

/**
 * Acts as its own click listener, so a single onClick handles every tappable view by its id.
 */
class FragmentCall : Fragment(), View.OnClickListener {

    private lateinit var pageViewModel: PageViewModel
    /**
     * Set in onAttach(Context); loadInterstitial uses it to create the interstitial ad.
     */
    var mContext: Context? = null
    /**
     * Set in onAttach(Activity); inflateAd uses it to inflate ad views, and showAdDialog uses it
     * to build its dialog.
     */
    var aContext: Activity? = null
    private lateinit var adView: LinearLayout
    lateinit var LtAdQuotes: RelativeLayout
    lateinit var ltAdFragment: LinearLayout
    lateinit var tvTimeSet: TextView
    lateinit var tvAudioName: TextView
    lateinit var tvSelectedDevice: TextView
    private lateinit var nativeBannerAd: NativeBannerAd
    private lateinit var nativeAdLayout: NativeAdLayout
    lateinit var interstitialAd: InterstitialAd
    lateinit var moPubView: MoPubView
    lateinit var nativeContainer: NativeAdLayout


    /**
     * These are only starting values; onCreateView replaces them with stored preference values,
     * whose fallback for banner_day_limit is 8, not 9.
     */
    var banner_day_limit = 9
    var admob_click_day_limit = 2
    var fb_banner_day_limit = 10
    /**
     * Times are in milliseconds: 3600000 is 1 hour, 7200000 is 2 hours and 21600000 is 6 hours.
     */
    var banner_click_time: Long = 3600000
    var fb_banner_click_time: Long = 7200000
    /**
     * Minimum gap between interstitial displays; loadInterstitial skips loading until this much
     * time has passed since "ad_shown_time".
     */
    var fb_inter_show_time: Long = 21600000




    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Assigns the shared companion db, which setNotification needs; activity!! throws if the
        // fragment is not attached.
        db = CallHistoryDBOpenHelper(activity!!)
        pageViewModel = ViewModelProviders.of(this).get(PageViewModel::class.java).apply {
            // The section number falls back to 1 when no arguments were passed.
            setIndex(arguments?.getInt(ARG_SECTION_NUMBER) ?: 1)
        }
    }

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {


        val view = inflater.inflate(R.layout.fragment_call, container, false)

        val viewContactBtn: ImageButton = view.findViewById(R.id.btn_view_contact)
        val defaultImage = view.findViewById<ImageView>(R.id.ivDefaultImage)
        val ivCancelImage = view.findViewById<ImageView>(R.id.ivRemoveImage)
        val contactImage = view.findViewById<CircleImageView>(R.id.ivContactImage)
        val addAudioLayout: LinearLayout = view.findViewById(R.id.LtAddVoice)
        val selectDeviceLayout: LinearLayout = view.findViewById(R.id.LtSelectDevice)
        val setTimeLayout: LinearLayout = view.findViewById(R.id.LtTime)
        val settingsLayout: LinearLayout = view.findViewById(R.id.LtSettings)
        val setNotificationLayout: Button = view.findViewById(R.id.btCall)
        tvAudioName = view.findViewById<TextView>(R.id.tvAudioName)
        tvSelectedDevice = view.findViewById<TextView>(R.id.tvSelectedDevice)
        tvTimeSet = view.findViewById<TextView>(R.id.tvTimeSet)


        // The default schedule is 3000 ms after the view is created, so "now" in practice means
        // about 3 seconds later.
        scheduleTime = System.currentTimeMillis() + 3000
        scheduleDate = setDate(scheduleTime)
        // Assigns the companion pref. saveData, setNotification, loadInterstitial and the
        // preference reads below all depend on it, so it must be set before any click handling.
        pref = activity!!.getSharedPreferences(VERSION_NUMBER, Context.MODE_PRIVATE)


        // Restores the last device and audio selections; the fallback strings come from resources,
        // so the !! on audioPath cannot fail because its fallback is "none".
        tvSelectedDevice.setText(pref.getString("pref_device_name", resources.getString(R.string.nougat)))
        tvAudioName.setText(pref.getString("pref_device_audio_name", resources.getString(R.string.none)))
        audioPath = pref.getString("pref_device_audio_path", "none")!!



        // Replaces the field defaults with stored ad limits and intervals.
        banner_day_limit = pref.getInt("banner_day_limit", 8)
        admob_click_day_limit = pref.getInt("admob_click_day_limit", 2)
        fb_banner_day_limit = pref.getInt("fb_banner_day_limit", 10)
        banner_click_time = pref.getLong("banner_click_time", 3600000)
        fb_banner_click_time = pref.getLong("fb_banner_click_time", 7200000)
        fb_inter_show_time = pref.getLong("fb_inter_show_time", 21600000)


        // Every new view resets the stored schedule text to "now", matching the 3-second
        // scheduleTime set above.
        val prefEditor = pref.edit()
        prefEditor.putString("pref_schedule_text", "now")
        prefEditor.apply()



        // Every interactive view uses this fragment as its listener, so onClick must handle each
        // of these ids.
        viewContactBtn.setOnClickListener(this)
        addAudioLayout.setOnClickListener(this)
        selectDeviceLayout.setOnClickListener(this)
        setTimeLayout.setOnClickListener(this)
        setNotificationLayout.setOnClickListener(this)
        settingsLayout.setOnClickListener(this)
        defaultImage.setOnClickListener(this)
        contactImage.setOnClickListener(this)
        ivCancelImage.setOnClickListener(this)




        return view
    }

    /**
     * Each branch sets the companion selection flags before requesting a permission. When the
     * permission result arrives later, onRequestPermissionsResult reads these flags to know which
     * action to resume.
     */
    override fun onClick(v: View) {
        when (v.id) {

            R.id.btn_view_contact -> {
                // requestPerm returns true only if the permission is already granted. If not, the
                // contact picker is opened from onRequestPermissionsResult after the user grants
                // access.
                hasPermission = requestPerm(Manifest.permission.READ_CONTACTS, REQUEST_CONTACT)
                if (hasPermission) {
                    selectContact()
                }

            }
            // Validation runs in order: an empty name is reported before an empty number, and
            // storage permission is requested only when both fields are filled.
            R.id.btCall -> {
                callSelected = true
                audioSelected = false
                settingsSelected = false
                imageSelected = false
                if (tf_name.text.toString().length == 0) {
                    Toast.makeText(activity, R.string.valid_name, Toast.LENGTH_SHORT).show()

                } else if (tf_phone_numbers.text.toString().length == 0) {
                    Toast.makeText(activity, R.string.valid_no, Toast.LENGTH_SHORT).show()

                } else {
                    // If storage permission is denied, onRequestPermissionsResult shows
                    // showdialog, because callSelected is the flag set here.
                    hasPermission = requestPerm(Manifest.permission.READ_EXTERNAL_STORAGE, REQUEST_STORAGE)
                    if (hasPermission) {
                        saveData()
                    }
                }

            }

            // Tapping either the placeholder image or the chosen photo opens the gallery through
            // the same permission path.
            R.id.ivDefaultImage -> {
                imageSelected = true
                audioSelected = false
                settingsSelected = false
                hasPermission = requestPerm(Manifest.permission.READ_EXTERNAL_STORAGE, REQUEST_STORAGE)
                if (hasPermission) {
                    pickFromGallery()
                }
            }

            R.id.ivContactImage -> {
                imageSelected = true
                audioSelected = false
                settingsSelected = false
                hasPermission = requestPerm(Manifest.permission.READ_EXTERNAL_STORAGE, REQUEST_STORAGE)
                if (hasPermission) {
                    pickFromGallery()
                }
            }
            // Leaves imageSelected unchanged, but the audio flag takes priority in
            // onRequestPermissionsResult, so the audio screen is what opens after a grant.
            R.id.LtAddVoice -> {
                audioSelected = true
                callSelected = false
                settingsSelected = false
                hasPermission = requestPerm(Manifest.permission.READ_EXTERNAL_STORAGE, REQUEST_STORAGE)
                if (hasPermission) {
                    launchAudioActivity()
                }
            }
            // Opening settings also requires storage permission.
            R.id.LtSettings -> {
                audioSelected = false
                callSelected = false
                settingsSelected = true
                hasPermission = requestPerm(Manifest.permission.READ_EXTERNAL_STORAGE, REQUEST_STORAGE)
                if (hasPermission) {
                    startActivity(Intent(activity, SettingsActivity::class.java))
                }

            }
            // Clears the chosen photo, so setNotification will store "no_photo" unless another
            // image is picked.
            R.id.ivRemoveImage -> {
                uri = null
                ivDefaultImage.visibility = View.VISIBLE
                ivContactImage.visibility = View.INVISIBLE
                ivRemoveImage.visibility = View.GONE
            }

            // Does not touch the selection flags or check any permission; the chosen time comes
            // back under REQUEST_DATE_SET.
            R.id.LtTime -> {
                startActivityForResult(Intent(activity, SetTimeActivity::class.java), REQUEST_DATE_SET)
            }

            // The chosen device name comes back under REQUEST_DEVICE.
            R.id.LtSelectDevice -> {
                audioSelected = false
                callSelected = false
                settingsSelected = false
                startActivityForResult(Intent(activity, SelectDeviceActivity::class.java), REQUEST_DEVICE)
            }
        }
    }

    /**
     * Stores the host activity for the ad-inflation and dialog code.
     */
    override fun onAttach(activity: Activity) {
        aContext = activity
        super.onAttach(activity)
    }

    /**
     * Stores the context used when the interstitial ad is created.
     */
    override fun onAttach(context: Context) {
        mContext = context
        super.onAttach(context)
    }


    /**
     * Shows a native banner ad inside the given container. It inflates native_banner_layout, adds
     * an AdOptionsView in the ad-choices slot, fills the text fields from the ad, and registers
     * the layout with the ad SDK.
     */
    private fun inflateAd(nativeBannerAd: NativeBannerAd, nativeAdLayout: NativeAdLayout) {
        // Unregister last ad
        nativeBannerAd.unregisterView()
        // The container is kept in the field, so later code works with the most recently used
        // layout.
        this.nativeAdLayout = nativeAdLayout

        // Add the Ad view into the ad container.
        val inflater = LayoutInflater.from(aContext)
        // Inflate the Ad view.
        adView = inflater.inflate(R.layout.native_banner_layout, nativeAdLayout, false) as LinearLayout
        this.nativeAdLayout.addView(adView)

        // Add the AdOptionsView
        val adChoicesContainer = adView.findViewById<RelativeLayout>(R.id.ad_choices_container)
        val adOptionsView = AdOptionsView(aContext, nativeBannerAd, nativeAdLayout)
        // Clearing the container first means repeated inflation leaves a single options view in
        // that slot.
        adChoicesContainer.removeAllViews()
        adChoicesContainer.addView(adOptionsView, 0)

        // Create native UI using the ad metadata.
        val nativeAdIcon = adView.findViewById<MediaView>(R.id.native_icon_view)
        val nativeAdTitle = adView.findViewById<TextView>(R.id.native_ad_title)
        val nativeAdSocialContext = adView.findViewById<TextView>(R.id.native_ad_social_context)
        val sponsoredLabel = adView.findViewById<TextView>(R.id.native_ad_sponsored_label)
        val nativeAdCallToAction = adView.findViewById<Button>(R.id.native_ad_call_to_action)

        // Set the Text.
        nativeAdTitle.text = nativeBannerAd.advertiserName
        // INVISIBLE hides the call-to-action button but keeps its layout space.
        nativeAdCallToAction.visibility = if (nativeBannerAd.hasCallToAction()) View.VISIBLE else View.INVISIBLE
        nativeAdCallToAction.text = nativeBannerAd.adCallToAction
        nativeAdSocialContext.text = this.nativeBannerAd.adSocialContext
        sponsoredLabel.text = nativeBannerAd.sponsoredTranslation

        // Register the CTA button to listen for clicks.
        val clickableViews = ArrayList<View>()
        clickableViews.add(nativeAdCallToAction)
        // Only the call-to-action button is registered as clickable; the MediaView is passed as
        // the icon view.
        nativeBannerAd.registerViewForInteraction(adView, nativeAdIcon, clickableViews)
    }


    /**
     * Saves the form to preferences, then schedules the call only if the app may draw overlays.
     */
    private fun saveData() {
        val editor = pref.edit()
        editor.putString("pref_number", tf_phone_numbers.text.toString())
        editor.putString("pref_name", tf_name.text.toString())
        // When no photo is chosen, uri is null and Kotlin's toString() stores the text "null".
        editor.putString("pref_photo", uri.toString())
        editor.apply()

        // On API 23 and later without overlay permission, this opens the system overlay settings
        // for this package and schedules nothing. The user must tap the call button again after
        // granting the permission.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.canDrawOverlays(activity)) {
                Log.d("permission1", "not given")
                startActivity(Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:${activity?.packageName}")))

            } else {
                Log.d("permission1", " given")
                setNotification()
            }
        } else {
            Log.d("permission1", " given1")
            setNotification() // permission is automatically granted on sdk<23 upon installation

        }

    }

    /**
     * Creates the interstitial and loads it, unless one was shown too recently.
     */
    private fun loadInterstitial() {
        interstitialAd = InterstitialAd(mContext, resources.getString(R.string.facebook_interstitial_id))

        // Create listeners for the Interstitial Ad
        val interstitialAdListener: InterstitialAdListener = object : InterstitialAdListener {
            // Records the display time, which gates the next load below.
            override fun onInterstitialDisplayed(ad: Ad) {
                val time = System.currentTimeMillis()
                val editor = pref.edit()
                editor.putLong("ad_shown_time", time)
                editor.apply()
            }

            override fun onInterstitialDismissed(ad: Ad) {
            }

            override fun onError(ad: Ad, adError: AdError) {
            }

            override fun onAdLoaded(ad: Ad) {
            }

            override fun onAdClicked(ad: Ad) {
            }

            override fun onLoggingImpression(ad: Ad) {
                // Interstitial ad impression logged callback
            }
        }


        // A stored value of 0 means no ad has been shown yet, so loading goes ahead. For example,
        // if an ad was shown at time T and fb_inter_show_time is 21600000, any call before T + 6 h
        // returns early without loading.
        if (pref.getLong("ad_shown_time", 0) != 0.toLong()) {
            if (pref.getLong("ad_shown_time", 0) + fb_inter_show_time > System.currentTimeMillis()) {
                return
            }
        }

        // load the ad
        interstitialAd.loadAd(
                interstitialAd.buildLoadAdConfig()
                        .withAdListener(interstitialAdListener)
                        .withCacheFlags(CacheFlag.ALL)
                        .build()
        )
    }

    /**
     * interstitialAd is lateinit, so this throws if loadInterstitial has not run first.
     */
    private fun showInterstitial() {
        interstitialAd.show()
    }

    /**
     * The selected image comes back under RESULT_LOAD_IMG.
     */
    private fun pickFromGallery() {
        val intent = Intent(Intent.ACTION_PICK)
        intent.type = "image/*"
        startActivityForResult(intent, RESULT_LOAD_IMG)

    }

    /**
     * Shown when storage permission is denied for the call flow. OK asks again, and that answer
     * returns to onRequestPermissionsResult, so this dialog can repeat after each denial.
     */
    private fun showdialog() {
        val dialog = AlertDialog.Builder(activity as Context)
        dialog.setMessage(R.string.fake_sound)
        dialog.setPositiveButton(R.string.ok) { dialogInterface, i ->
            requestPerm(Manifest.permission.READ_EXTERNAL_STORAGE, REQUEST_STORAGE)
            dialogInterface.dismiss()
        }
        dialog.setNegativeButton(R.string.cancel) { dialogInterface, i ->
            dialogInterface.dismiss()
        }
        val alert = dialog.create()
        alert.show()

    }

    /**
     * callCount, read from preferences, serves as the database id, the call_id extra and the
     * PendingIntent request code. It is incremented only after a successful save. For example, the
     * first call uses 0 and then stores 1.
     */
    private fun setNotification() {
        var callCount: Int = pref.getInt("pref_call_count", 0)
        val devicePos: Int = pref.getInt("pref_device_pos", 0)
        // AlarmReceiver gets the call id and device position as extras.
        val i = Intent(activity, AlarmReceiver::class.java)
        val bundle = Bundle()
        bundle.putInt("call_id", callCount)
        bundle.putInt("pref_device_pos", pref.getInt("pref_device_pos", 0))
        i.putExtras(bundle)
        // "no_photo" is stored when no image is chosen.
        var photo: String
        if (uri != null) {
            photo = uri.toString()
        } else
            photo = "no_photo"

        Log.d("DB1", "photo " + uri.toString() + "audio " + audioPath + "device pos " + pref.getInt("pref_device_pos", 0) + " date is " + scheduleDate + "audio " + audioPath)
        // A result of -1 is treated as failure: no alarm is set, the counter is not advanced and
        // the form keeps its values.
        val isDataSaved = db.saveData(callCount, tf_name.text.toString(), tf_phone_numbers.text.toString(), scheduleDate, devicePos, photo, audioPath)
        if (isDataSaved != -1.toLong()) {
            val objectDetails = CallDetails(callCount, tf_name.text.toString(), tf_phone_numbers.text.toString(), scheduleDate, devicePos, photo, audioPath)
            // Also adds the call to the shared in-memory list so other screens can read it without
            // a database query.
            AppData.mCallArrayList.add(objectDetails)

            // A different request code per call keeps each alarm's PendingIntent distinct, so
            // earlier scheduled calls are not replaced.
            val pendingIntent = PendingIntent.getBroadcast(
                    activity, callCount, i, 0
            )

            val alarmManager: AlarmManager = activity?.getSystemService(Context.ALARM_SERVICE) as AlarmManager

            val calendar: Calendar = Calendar.getInstance()
            val currentTime: Long = calendar.timeInMillis

            // The alarm API is chosen by API level. On API 23+ setExactAndAllowWhileIdle fires
            // even in Doze; API 19–22 use setExact; older levels use set.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, scheduleTime, pendingIntent)
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                alarmManager.setExact(AlarmManager.RTC_WAKEUP, scheduleTime, pendingIntent)
            } else {
                alarmManager.set(AlarmManager.RTC_WAKEUP, scheduleTime, pendingIntent)
            }

            callCount = callCount + 1
            val countEditor = pref.edit()
            countEditor.putInt("pref_call_count", callCount)
            countEditor.apply()

            // Milliseconds left until the alarm. With the default schedule of now + 3000 and 1200
            // ms spent before reaching this line, call_time is 1800 and integer division shows 1
            // second.
            val call_time = scheduleTime - System.currentTimeMillis()
            Log.d("AlarmReceiver", " call count is " + callCount)

            if (call_time >= 0) {
                Log.d("Time2", " " + call_time.toString())
                val seconds = call_time / 1000
                Toast.makeText(activity, "Call Starts in " + seconds + " Seconds", Toast.LENGTH_SHORT).show()

            } else {
                // If the scheduled time has already passed, the alarm fires at once and a fixed
                // message is shown instead.
                Toast.makeText(activity, "Call Starts in 2 Seconds", Toast.LENGTH_SHORT).show()
            }
            // Resets the form, the stored schedule text, the schedule time (now + 3 s) and the
            // photo, so the next call starts from defaults.
            tf_name.text.clear()
            tf_phone_numbers.text.clear()

            val prefEditor = pref.edit()
            prefEditor.putString("pref_schedule_text", "now")
            prefEditor.apply()

            tvTimeSet.text = "Now"
            scheduleTime = System.currentTimeMillis() + 3000
            scheduleDate = setDate(scheduleTime)
            uri = null
            ivDefaultImage.visibility = View.VISIBLE
            ivContactImage.visibility = View.INVISIBLE
            ivRemoveImage.visibility = View.GONE
        }
    }


    /**
     * The dialog cannot be dismissed by back or an outside tap; OK is its only button, and it
     * shows the interstitial. aContext must be non-null here.
     */
    private fun showAdDialog() {
        val dialog = AlertDialog.Builder(aContext as Context)
        dialog.setMessage(R.string.ad_alert)
        dialog.setCancelable(false)
        dialog.setPositiveButton(R.string.ok) { dialogInterface, i ->
            showInterstitial()
            dialogInterface.dismiss()
        }
        val alert = dialog.create()
        alert.show()

    }


    /**
     * AudioActivity returns "audio" and "name" extras under REQUEST_AUDIO.
     */
    private fun launchAudioActivity() {
        startActivityForResult(Intent(activity, AudioActivity::class.java), REQUEST_AUDIO)

    }

    /**
     * Picking from the contacts provider returns a contact URI under PICK_CONTACT.
     */
    private fun selectContact() {
        val contactPickerIntent = Intent(Intent.ACTION_PICK,
                ContactsContract.Contacts.CONTENT_URI)
        startActivityForResult(contactPickerIntent, PICK_CONTACT)
    }

    /**
     * Dispatches on the request code. Only the contact and image branches check resultCode; the
     * date, audio and device branches act on any non-null data.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        var name = ""
        var number: String
        var contactId = ""
        var contactUri: Uri? = null

        if (requestCode == PICK_CONTACT) {
            if (resultCode == Activity.RESULT_OK) {


                if (data != null) {
                    val uri: Uri? = data.data
                    // Reads the picked contact row; uri!! throws if the result carries no URI.
                    var cursor: Cursor? = activity?.contentResolver?.query(uri!!, null, null, null, null)
                    var idIndex = -1
                    var hasNumberIndex: Int = -1
                    number = ""
                    name = ""
                    if (cursor != null) {
                        if (cursor.moveToFirst()) {
                            // hasNumberIndex holds a column index, not the flag's value. These checks
                            // only test that the columns exist.
                            idIndex = cursor.getColumnIndex(
                                    ContactsContract.Contacts._ID)
                            hasNumberIndex = cursor.getColumnIndex(Contacts.HAS_PHONE_NUMBER)
                            val nameIndex = cursor.getColumnIndex(Contacts.DISPLAY_NAME)
                            if (hasNumberIndex != -1 && nameIndex != -1) {
                                name = cursor.getString(nameIndex)

                            }
                            if (hasNumberIndex != -1 && idIndex != -1) {
                                contactId = cursor.getString(idIndex)
                            }
                        }
                        cursor.close()
                        cursor = null

                    }


                    // contactId stays empty when the picked row could not be read, so the phone
                    // and photo lookups are skipped and number stays "".
                    if (idIndex != -1 && contactId != "") {
                        // The selection is built by concatenating the numeric contact id. Only the
                        // first phone row's number is used.
                        cursor = activity?.getContentResolver()?.query(Phone.CONTENT_URI, null, "contact_id = " + contactId, null, null)
                        var phoneIndex = -1
                        if (cursor != null) {
                            if (cursor.moveToFirst()) {
                                phoneIndex = cursor.getColumnIndex(Phone.NUMBER)
                            }
                        }
                        number = if (phoneIndex != -1) {
                            cursor!!.getString(phoneIndex)
                        } else {
                            ""
                        }
                        cursor?.close()
                    }

                    if (idIndex != -1 && contactId != "") {
                        // Looks for a Data row with the photo MIME type for this contact. If one
                        // exists, the companion uri becomes the contact's photo-directory URI;
                        // contactUri is only logged.
                        cursor = activity?.getContentResolver()?.query(ContactsContract.Data.CONTENT_URI, null, ContactsContract.CommonDataKinds.Photo.CONTACT_ID + "=" + contactId + " AND " + ContactsContract.CommonDataKinds.Phone.MIMETYPE + "='" + ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE + "'", null, null)
                        if (cursor != null) {
                            if (cursor.moveToFirst()) {
                                val person = ContentUris.withAppendedId(
                                        ContactsContract.Contacts.CONTENT_URI,
                                        contactId.toLong())
                                contactUri = person

                                FragmentCall.uri = Uri.withAppendedPath(person,
                                        ContactsContract.Contacts.Photo
                                                .CONTENT_DIRECTORY)


                            }

                        }
                        cursor?.close()
                    }
                } else
                    number = ""






                // This replaces the uri set from the photo row above with the same lookup. It
                // yields null when there is no photo row, including when data was null and
                // contactId is still empty.
                uri = getPhotoUri(contactId)
                // view!! requires the fragment's view to still exist when the result arrives. The
                // fields are filled even when the name or number is empty.
                view!!.findViewById<EditText>(R.id.tf_name).setText(name)
                view!!.findViewById<EditText>(R.id.tf_phone_numbers).setText(number)
                Log.d("URI", "uri " + contactUri)
                // Shows the contact photo and the remove button when a photo URI exists; otherwise
                // it returns to the placeholder.
                if (uri != null) {
                    view!!.findViewById<ImageView>(R.id.ivDefaultImage).visibility = View.INVISIBLE
                    view!!.findViewById<CircleImageView>(R.id.ivContactImage).visibility = View.VISIBLE
                    view!!.findViewById<ImageView>(R.id.ivRemoveImage).visibility = View.VISIBLE
                    Glide.with(context!!).load(uri).diskCacheStrategy(DiskCacheStrategy.ALL).into(view!!.findViewById<CircleImageView>(R.id.ivContactImage))
                } else {
                    view!!.findViewById<CircleImageView>(R.id.ivContactImage).visibility = View.INVISIBLE
                    view!!.findViewById<ImageView>(R.id.ivRemoveImage).visibility = View.INVISIBLE
                    view!!.findViewById<ImageView>(R.id.ivDefaultImage).visibility = View.VISIBLE
                }
            }


        } else if (requestCode == REQUEST_DATE_SET) {
            // The "date_set" and "date_set_text" extras are read with !!, so SetTimeActivity must
            // supply both whenever it returns data.
            if (data != null) {
                scheduleDate = data.getStringExtra("date_set")!!
                scheduleTime = data.getLongExtra("date_set_m", 3000)
                scheduleText = data.getStringExtra("date_set_text")!!
            }
            // Runs even when no data returned, so the label shows the previously held
            // scheduleText.
            tvTimeSet.text = scheduleText
        } else if (requestCode == REQUEST_AUDIO) {
            if (data != null) {
                // audioPath is what setNotification stores with the call; both extras must be
                // present.
                audioPath = data.getStringExtra("audio")!!
                audioName = data.getStringExtra("name")!!
                tvAudioName.text = audioName
            }


        } else if (requestCode == REQUEST_DEVICE) {
            if (data != null) {
                // Only the label changes here; setNotification reads the device position from the
                // "pref_device_pos" preference.
                tvSelectedDevice.text = data.getStringExtra("device_name")
            }
        } else if (requestCode == RESULT_LOAD_IMG && resultCode == Activity.RESULT_OK
                && null != data) {
            // Get the Image from data

            uri = data.data

            // The photo views switch to match whether the gallery returned a URI.
            if (uri != null) {
                view!!.findViewById<ImageView>(R.id.ivDefaultImage).visibility = View.INVISIBLE
                view!!.findViewById<CircleImageView>(R.id.ivContactImage).visibility = View.VISIBLE
                view!!.findViewById<ImageView>(R.id.ivRemoveImage).visibility = View.VISIBLE
                // Loads a 0.6-scale thumbnail first and shows the add-contact drawable if loading
                // fails.
                Glide.with(context!!)
                        .load(uri).thumbnail(0.6f)
                        .error(R.drawable.ic_add_contact)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .into(view!!.findViewById<CircleImageView>(R.id.ivContactImage))
            } else {
                view!!.findViewById<CircleImageView>(R.id.ivContactImage).visibility = View.INVISIBLE
                view!!.findViewById<ImageView>(R.id.ivRemoveImage).visibility = View.INVISIBLE
                view!!.findViewById<ImageView>(R.id.ivDefaultImage).visibility = View.VISIBLE
            }

        }
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    /**
     * Returns the contact's photo-directory URI only if a photo Data row exists for the id. A null
     * cursor, no matching row, or any exception from the query gives null. The cursor is closed in
     * finally before the URI is built, and id.toLong() is reached only after a row was found.
     */
    private fun getPhotoUri(id: String): Uri? {
        try {
            val cur = activity!!.contentResolver.query(ContactsContract.Data.CONTENT_URI,
                    null, ContactsContract.CommonDataKinds.Photo.CONTACT_ID + "=" + id + " AND "
                    + ContactsContract.CommonDataKinds.Phone.MIMETYPE + "='" + ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE + "'", null, null)
                    ?: return null
            try {
                if (!cur.moveToFirst()) {
                    return null
                }
            } finally {
                cur.close()
            }
        } catch (ne: Exception) {
            ne.printStackTrace()
            return null
        }

        val person = ContentUris.withAppendedId(
                ContactsContract.Contacts.CONTENT_URI,
                id.toLong())

        return Uri.withAppendedPath(person,
                ContactsContract.Contacts.Photo
                        .CONTENT_DIRECTORY)
    }


    /**
     * Formats the time as 24-hour "HH:mm:ss MM/dd/yyyy" in the device's default time zone and
     * locale; setNotification stores this string as the call's date.
     */
    private fun setDate(timestamp: Long): String {

        val sdf = SimpleDateFormat("HH:mm:ss MM/dd/yyyy")
        val netDate = Date(timestamp)


        return sdf.format(netDate)

    }

    /**
     * Returns true only when the permission is already granted. Otherwise it starts an
     * asynchronous request and returns false, so callers must continue in
     * onRequestPermissionsResult. It also returns false without asking when the fragment has no
     * activity.
     */
    private fun requestPerm(permission: String, request: Int): Boolean {
        hasPermission = false
        if (activity != null && ActivityCompat.checkSelfPermission(activity!!,
                        permission)
                == PackageManager.PERMISSION_GRANTED) {
            hasPermission = true
        } else if (activity != null) {
            requestPermissions(arrayOf(permission), request)
        }
        return hasPermission
    }

    /**
     * An empty grantResults array means the request was interrupted, so nothing is resumed. Only
     * the first permission and its result are checked.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        if (requestCode == REQUEST_CONTACT) {
            if (grantResults.size == 0) return
            if (permissions[0] == Manifest.permission.READ_CONTACTS
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                hasPermission = true
                selectContact()
            }
        } else if (requestCode == REQUEST_STORAGE) {
            if (grantResults.size == 0) return
            if (permissions[0] == Manifest.permission.READ_EXTERNAL_STORAGE
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                hasPermission = true
                // The flags are checked in a fixed priority: audio, settings, image, then call.
                // Each click branch clears the flags that outrank it, so the most recent tap is
                // the one resumed.
                if (audioSelected) launchAudioActivity()
                else if (settingsSelected) startActivity(Intent(activity, SettingsActivity::class.java))
                else if (imageSelected) pickFromGallery()
                else if (callSelected) saveData()
            } else {
                // A denial reopens the explanation dialog only for the call flow; other denials do
                // nothing.
                if (callSelected) showdialog()
            }
        }
    }


    /**
     * Companion fields are shared by every instance of this fragment in the process and keep their
     * values when the fragment is recreated. pref and db are lateinit and must be assigned in
     * onCreateView and onCreate before they are used.
     */
    companion object {
        lateinit var pref: SharedPreferences
        var uri: Uri? = null
        var audioPath: String = "none"
        var audioName: String = "None"
        internal var hasPermission = false
        var scheduleTime: Long = 0
        lateinit var scheduleDate: String
        var scheduleText: String = "now"
        lateinit var db: CallHistoryDBOpenHelper
        /**
         * Name of the SharedPreferences file used for all of this fragment's stored values.
         */
        private const val VERSION_NUMBER = "fake_data"
        /**
         * Distinct codes keep activity results and permission results apart; REQUEST_CONTACT and
         * REQUEST_STORAGE are used only for permission requests.
         */
        private const val PICK_CONTACT = 1
        private const val REQUEST_CONTACT = 2
        private const val REQUEST_DATE_SET = 3
        private const val REQUEST_AUDIO = 4
        private const val REQUEST_DEVICE = 5
        private const val REQUEST_STORAGE = 6
        private const val RESULT_LOAD_IMG = 8
        /**
         * Record which action is waiting for storage permission; onClick sets them and
         * onRequestPermissionsResult reads them.
         */
        var callSelected = false
        var audioSelected = false
        var settingsSelected = false
        var imageSelected = false


        /**
         * The fragment argument representing the section number for a
         * fragment.
         */
        private const val ARG_SECTION_NUMBER = "section_number"


    }
}
