/*
 * Shows a list of Audio entries as rows with a name, duration and size, and at most one row's
 * radio button is checked. The checked row is held in selectedPosition, where -1 means none.
 * Tapping a row stores its position, rebinds every row so only that one shows as checked, and
 * reports the position to the Context, which must implement ItemClickLister. addItem puts a new
 * entry at the top and clears the selection.
 */
package com.dalvodex.trick2021

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dalvodex.trick2021.aamryqnr.Audio
import java.util.ArrayList

class AudioAdapter(
    val audioList: ArrayList<Audio>,
    val context: Context,
    var selectedPosition: Int
) : RecyclerView.Adapter<AudioAdapter.ViewHolder>() {
    companion object {
        /**
         * Companion fields are shared by every adapter instance, and onBindViewHolder overwrites
         * this one with the last position it bound.
         */
        var mPosition = -1
        var lastPosition = -1
    }

    lateinit var itemClickListener: ItemClickLister

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // If the Context does not implement ItemClickLister, this cast throws ClassCastException
        // when the first row is created.
        itemClickListener = context as ItemClickLister
        val v = LayoutInflater.from(parent.context).inflate(R.layout.view_audio_item, parent, false)
        return ViewHolder(v)
    }

    override fun getItemCount(): Int {
        return audioList.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        mPosition = position
        holder.bindItems(audioList[position])
        // The check is set or cleared on every bind because holders are recycled and would
        // otherwise keep the checked state of an earlier row.
        if (selectedPosition != -1 && position == selectedPosition) {
            holder.rbAudio.isChecked = true
        }else{
            holder.rbAudio.isChecked = false
        }
        holder.itemView.setOnClickListener {
            // Uses the row's current position, which an insert above it has moved.
            // notifyDataSetChanged() then rebinds all rows, so the previous check is cleared.
            selectedPosition = holder.adapterPosition
            notifyDataSetChanged()
            itemClickListener.itemClicked(selectedPosition)
        }
    }

    fun addItem(audio: Audio) {
        // Position 0 shifts every existing row down by one, so an entry selected at 2 would be at
        // 3 after the insert; clearing the selection means no stale index remains.
        selectedPosition = -1
        audioList.add(0, audio)
        notifyItemInserted(0)
    }

    interface ItemClickLister {
        fun itemClicked(position: Int)
    }
    fun setToNone(){
        lastPosition = -1
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        val tvAudioName = view.findViewById<TextView>(R.id.tvAudioName)
        val tvAudioSize = view.findViewById<TextView>(R.id.tvAudioSize)
        val tvAudioDuration = view.findViewById<TextView>(R.id.tvAudioDuration)
        val ltAudio = view.findViewById<RelativeLayout>(R.id.ltAudio)
        val rbAudio = view.findViewById<RadioButton>(R.id.rbAudioSelect)
        fun bindItems(audio: Audio) {
            tvAudioName.text = audio.name
            tvAudioDuration.text = audio.duration
            tvAudioSize.text = audio.size
        }
    }

}
