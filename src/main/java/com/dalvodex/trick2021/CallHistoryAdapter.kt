/*
 * Lists saved call records, with each row showing a contact photo, name, date and time, and passes
 * taps to the FragmentHistory that owns the adapter. The fragment is stored in two companion
 * listeners when holders are created, so the holders' click handlers reach it without a reference
 * of their own. A short tap goes to itemSelectedClicked and a long press goes to itemClicked, each
 * with the row's adapter position. Taps only act once some row has been bound, because mPosition
 * starts at -1 and is set in onBindViewHolder.
 */
package com.dalvodex.trick2021

import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.dalvodex.trick2021.aamryqnr.CallDetails
import de.hdodenhof.circleimageview.CircleImageView
import java.util.ArrayList

class CallHistoryAdapter(
    val context: FragmentHistory,
    val callArrayList: ArrayList<CallDetails>
) :
    RecyclerView.Adapter<CallHistoryAdapter.ViewHolder>() {
    companion object {
        /**
         * These are shared by all instances, so clicks from every holder go to the fragment whose
         * adapter last created a holder.
         */
        lateinit var clickListener: ItemClickListener
        lateinit var selectClickListener: ItemSelectClickListener
        var mPosition = -1
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {


        clickListener = context
        selectClickListener = context
        val v = LayoutInflater.from(parent.context)
            .inflate(R.layout.view_schedule_item, parent, false)
        return ViewHolder(v)
    }

    override fun getItemCount(): Int {
        return callArrayList.size
    }

    override fun onBindViewHolder(
        holder: ViewHolder,
        position: Int
    ) {
        holder.tvName.text = callArrayList[position].name
        // context.activity!! throws if the fragment is not attached; if the image fails to load,
        // the error drawable is shown instead.
        Glide.with(context.activity!!)
            .load(Uri.parse(callArrayList[position].image))
            .thumbnail(0.6f)
            .error(R.drawable.ic_account_circle_hite_24dp)
            .diskCacheStrategy(DiskCacheStrategy.ALL)
            .into(holder.ivPhoto)
        // The date field must hold at least one space. The part before it is shown as the time and
        // the part after it as the date, so "a b" gives time "a" and date "b". With no space,
        // dateTime[1] throws.
        val dateTime = callArrayList[position].date.split(" ")
        val date = dateTime[1]
        val time = dateTime[0]
        holder.tvDate.text = date
        holder.tvTime.text = time
        mPosition = position


    }


    class ViewHolder(val view: View) : RecyclerView.ViewHolder(view), View.OnLongClickListener, View.OnClickListener {


        val ivPhoto: ImageView = view.findViewById<CircleImageView>(R.id.iv_avatar)
        val tvName: TextView = view.findViewById(R.id.tv_contact_name)
        val tvDate: TextView = view.findViewById(R.id.tv_call_date)
        val tvTime: TextView = view.findViewById(R.id.tv_call_time)
        val ltSchedule: ConstraintLayout = view.findViewById(R.id.relativeLayout)

        override fun onLongClick(v: View): Boolean {
            if (mPosition != -1) {
                view.isPressed = true
                clickListener.itemClicked(adapterPosition)
            }
            // Returning true consumes the long press, so onClick does not also run for it.
            return true
        }

        init {
            view.setOnLongClickListener(this)
            view.setOnClickListener(this)
        }

        override fun onClick(v: View) {

            if (mPosition != -1) {
                view.isPressed = true
                selectClickListener.itemSelectedClicked(adapterPosition)
            }

        }
    }


    interface ItemClickListener {
        fun itemClicked(position: Int)
    }

    interface ItemSelectClickListener {
        fun itemSelectedClicked(position: Int)
    }


}
