/*
 * Binds a list of recorded audio files to rows that show the file's name, a play icon and a toggle
 * icon, and opens a popup menu to rename or delete the file. The rows call back into the hosting
 * RecordAudioActivity for settings, reload and playback, so the context must be that activity for
 * these taps to work. Renames move the file on disk and update the stored recording name when the
 * renamed file was the stored one. Deletes go through a confirm dialog, and if an interstitial is
 * loaded they wait until it closes before removing the file and row from modelList in place.
 */
package com.dalvodex.trick2021.adapters

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.util.Log
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.PopupMenu
import androidx.recyclerview.widget.RecyclerView
import com.dalvodex.trick2021.DismissClickListener
import com.dalvodex.trick2021.R
import com.dalvodex.trick2021.ViewIds
import com.dalvodex.trick2021.apeqbrsg.RecordAudioActivity
import com.dalvodex.trick2021.models.AudioItem
import com.dalvodex.trick2021.tatnfmut.CallerPrefs
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.InterstitialAd
import java.io.File

class RecordingsAdapter(
    private val context: Context,
    var modelList: ArrayList<AudioItem>?
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Holds the toggle icon of the most recently bound row, which getToggleView returns.
     */
    private var toggleView: ImageView? = null
    /**
     * Created anew in each onCreateViewHolder; read by DeleteConfirmListener and
     * getInterstitialAd.
     */
    private var interstitialAd: InterstitialAd? = null
    override fun getItemCount(): Int {
        // modelList must be set before the list is shown, because the !! throws
        // NullPointerException while it is null.
        return modelList!!.size
    }

    fun getItem(i: Int): AudioItem {
        return modelList!![i]
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecordingViewHolder {
        val itemView = LayoutInflater.from(parent.context)
            .inflate(2131492990, parent, false)
        // Every new view holder replaces the shared interstitial and starts a new request; deletion
        // uses whichever instance was created last.
        interstitialAd = InterstitialAd(context)
        (interstitialAd as InterstitialAd).setAdUnitId(context.resources.getString(0x7f100035))
        val adRequest = AdRequest.Builder().build()
        (interstitialAd as InterstitialAd).loadAd(adRequest)
        return RecordingViewHolder(itemView)
    }

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, i: Int) {
        if (viewHolder is RecordingViewHolder) {
            val item: AudioItem? = getItem(i)
            // The title is the file name without its folder or extension: "/rec/call1.3gp" gives
            // "call1.3gp", then "call1"; a name without a dot stays whole.
            @SuppressLint("SetTextI18n") val audioName =
                item?.path?.substringAfterLast("/")
            viewHolder.getTitleView()?.setText(audioName?.substringBeforeLast("."))
            // Status 1 picks one icon; null and every other value share the other.
            if (item?.status == null) {
                viewHolder.getPlayIcon()
                    ?.setImageDrawable(context.resources.getDrawable(R.drawable.cardview_default_radius))
            } else if (item.status == 1) {
                viewHolder.getPlayIcon()
                    ?.setImageDrawable(context.resources.getDrawable(R.drawable.cardview_default_elevation))
            } else {
                viewHolder.getPlayIcon()
                    ?.setImageDrawable(context.resources.getDrawable(R.drawable.cardview_default_radius))
            }
            viewHolder.getPlayIcon()?.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    // Stores this row's path as the chosen recording, then calls loadRecordings on
                    // the activity.
                    val settings = (context as RecordAudioActivity).getSettings()
                    settings?.recordingName = item?.path
                    context.loadRecordings()
                }
            })
            // Overwritten on every bind, so only the last bound row is kept.
            toggleView = viewHolder.getToggleIcon()
            viewHolder.getToggleIcon()?.setOnClickListener(object : View.OnClickListener {
                @SuppressLint("UseCompatLoadingForDrawables")
                override fun onClick(view: View) {
                    context as RecordAudioActivity
                    // secondaryState belongs to the activity, not the row: it is passed to
                    // togglePlayback before being flipped, and every row shares the one flag, so
                    // tapping a second row continues from the first row's state.
                    context.togglePlayback(context.secondaryState, item?.path!!)
                    // True shows the first icon and sets the flag false; false shows the second
                    // icon and sets it true, so taps alternate.
                    if (context.secondaryState) {
                        viewHolder.getToggleIcon()
                            ?.setImageDrawable(context.resources.getDrawable(R.drawable.media2_widget_embedded_settings_width))
                        context.secondaryState = false
                    } else {
                        viewHolder.getToggleIcon()
                            ?.setImageDrawable(context.resources.getDrawable(R.drawable.media2_widget_icon_margin))
                        context.secondaryState = true
                    }
                }
            })
            // The listener is attached only when the row has item_layout, which is why
            // ItemMenuClickListener can use getItemLayout()!!; it captures the bind-time index i
            // for later removal.
            viewHolder.getItemLayout()?.setOnClickListener(
                ItemMenuClickListener(
                    viewHolder,
                    item,
                    i
                )
            )
        }
    }

    /**
     * Shows a dialog prefilled with the current title; OK renames the file within its own folder,
     * keeping or adding the .3gp suffix.
     */
    private fun showRenameDialog(textView: TextView, item: AudioItem?, prefs: CallerPrefs) {
        val renameDialog = Dialog(context, R.style.valid_no)
        renameDialog.setContentView(2131492950)
        var folderPath: String? = null
        if (item?.path != null) {
            // The folder is everything before the last slash: "/rec/call1.3gp" gives "/rec".
            folderPath = item.path.substring(0, item.path.lastIndexOf("/"))
        }

        renameDialog.findViewById<EditText>(ViewIds.et_name).setText(textView.text)
        renameDialog.findViewById<Button>(ViewIds.btn_ok).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                val file = File(item?.path)
                try {
                    val newFileName = renameDialog.findViewById<EditText>(ViewIds.et_name).text.toString()
                    // An empty name closes the dialog without touching the file.
                    if (!newFileName.isEmpty()) {
                        // A name without the suffix gets it added, so "meeting" becomes
                        // "/rec/meeting.3gp" while the title shows "meeting"; "meeting.3gp" is
                        // used as typed and shown with the suffix.
                        if (!newFileName.endsWith(".3gp")) {
                            file.renameTo(File("$folderPath/$newFileName.3gp"))
                            textView.text = newFileName
                            // The stored name moves to the new path only when the renamed file was
                            // the stored recording, so the selection follows the file.
                            if (item?.path!!.equals(prefs.recordingName)) {
                                val settings = (context as RecordAudioActivity).getSettings()
                                settings?.recordingName = "$folderPath/$newFileName.3gp"
                            }
                            (context as RecordAudioActivity).loadRecordings()
                            renameDialog.dismiss()
                        } else {
                            file.renameTo(File("$folderPath/$newFileName"))
                            textView.text = newFileName
                            if (item?.path!!.equals(prefs.recordingName)) {
                                val settings = (context as RecordAudioActivity).getSettings()
                                settings?.recordingName = "$folderPath/$newFileName"
                            }
                            (context as RecordAudioActivity).loadRecordings()
                            renameDialog.dismiss()
                        }
                    } else {
                        renameDialog.dismiss()
                    }
                } catch (ex: Exception) {
                    // Any exception, such as one from the activity cast, only closes the dialog
                    // and prints the stack trace.
                    renameDialog.dismiss()
                    ex.printStackTrace()
                }
            }
        })
        renameDialog.show()
    }

    inner class RecordingViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        /**
         * Each view is looked up once per holder and is null when the layout lacks the id or the
         * view has another type, so callers go through safe calls.
         */
        private val titleView: TextView?
        private val playIcon: ImageView?
        private val toggleIcon: ImageView?
        private val itemLayout: FrameLayout?

        init {
            titleView = view.findViewById<View>(R.id.text_title) as? TextView
            playIcon = view.findViewById<View>(R.id.ic_play) as? ImageView
            itemLayout = view.findViewById<View>(R.id.item_layout) as? FrameLayout
            toggleIcon = view.findViewById<View>(R.id.ic_toggle) as? ImageView
        }

        fun getTitleView(): TextView? {
            return titleView
        }

        fun getPlayIcon(): ImageView? {
            return playIcon
        }

        fun getItemLayout(): FrameLayout? {
            return itemLayout
        }

        fun getToggleIcon(): ImageView? {
            return toggleIcon
        }
    }

    /**
     * Opens the row's popup menu; holder, item and position are fixed at bind time and reused by
     * the nested menu, confirm and ad listeners.
     */
    inner class ItemMenuClickListener(
        private val holder: RecordingViewHolder,
        private val item: AudioItem?, private val position: Int
    ) : View.OnClickListener {
        override fun onClick(view: View) {
            val popupMenu = PopupMenu(context, holder.getItemLayout()!!)
            popupMenu.getMenuInflater().inflate(R.menu.abc_action_bar_up_container, popupMenu.getMenu())
            popupMenu.setOnMenuItemClickListener(MenuItemClickListener())
            popupMenu.show()
        }

        internal inner class MenuItemClickListener : PopupMenu.OnMenuItemClickListener {
            override fun onMenuItemClick(menuItem: MenuItem): Boolean {
                // Items are matched by their title text; any title other than "Delete" or "Rename"
                // does nothing, and every item returns true.
                if (menuItem.getTitle() == "Delete") {
                    val alertBuilder = AlertDialog.Builder(context)
                    alertBuilder.setMessage("Delete this file?")
                    alertBuilder.setPositiveButton("Yes", DeleteConfirmListener())
                    alertBuilder.setNegativeButton("No", DismissClickListener)
                    alertBuilder.show()
                } else if (menuItem.title == "Rename") {
                    if (holder.getTitleView() != null) {
                        // A new CallerPrefs is built here so the rename can compare against
                        // recordingName.
                        showRenameDialog(holder.getTitleView()!!, item!!, CallerPrefs(context))
                    }
                }
                return true
            }

            inner class DeleteConfirmListener : DialogInterface.OnClickListener {
                /**
                 * interstitialAd was set by the first onCreateViewHolder, so it exists once any
                 * row has been bound.
                 */
                override fun onClick(di: DialogInterface, i: Int) {
                    // The listener is set before either branch so it is in place before show() can
                    // run.
                    interstitialAd!!.setAdListener(AdCloseListener())
                    // When isLoaded is true, removal is left to AdCloseListener; otherwise the file and
                    // row go at once.
                    if (interstitialAd!!.isLoaded) {
                        interstitialAd!!.show()
                    } else {
                        item?.path?.let { deleteFile(it) }
                        // Removes by the index captured at bind time, then redraws the whole list.
                        modelList!!.removeAt(position)
                        notifyDataSetChanged()
                    }
                }

                // Deletes the file once the shown ad is closed
                inner class AdCloseListener : AdListener() {
                    /**
                     * Performs the same removal as the branch where no ad is loaded, but only
                     * after the ad is dismissed.
                     */
                    override fun onAdClosed() {
                        super.onAdClosed()
                        item?.path?.let { deleteFile(it) }
                        modelList!!.removeAt(position)
                        notifyDataSetChanged()
                    }
                }
            }
        }
    }

    /**
     * A false result from delete is not checked; only thrown exceptions, such as a
     * SecurityException, reach the log.
     */
    private fun deleteFile(path: String) {
        try {
            File(path).delete()
        } catch (ex: Exception) {
            Log.e("tag", ex.message!!)
        }
    }

    /**
     * Returns the interstitial created by the latest onCreateViewHolder, or null before any holder
     * exists.
     */
    fun getInterstitialAd(): InterstitialAd? {
        return interstitialAd
    }

    /**
     * Returns the toggle icon of the last bound row, or null before any bind.
     */
    fun getToggleView(): ImageView? {
        return toggleView
    }
}
