/*
 * Shows a list of devices as rows with a Glide-loaded image, a name and a selection mark, marking
 * the row whose index equals selectedDevice. Tapping a row makes it the selected one, reports its
 * index to the hosting context through DeviceSelectClickListener, then redraws every row so only
 * one mark stays visible.
 */
package com.dalvodex.trick2021

import android.content.Context
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.dalvodex.trick2021.aamryqnr.DeviceDetails

class DeviceInterfaceListAdapter(
    val mContext: Context, val deviceInterfaces_list: ArrayList<DeviceDetails>,
var selectedDevice:Int) : RecyclerView.Adapter<DeviceInterfaceListAdapter.ViewHolder>() {


    companion object {
            /**
             * Shared by every adapter instance and reassigned on each holder creation; the cast
             * throws ClassCastException if the context lacks the interface.
             */
            lateinit var deviceSelectlistener: DeviceSelectClickListener
        var lastPosition = -1
    }

    interface DeviceSelectClickListener {
        fun deviceSelected(
            position: Int
        );
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var ivScreenshot: ImageView
        var tvScreenshot: TextView
        var ivselected: ImageView

        init {
            ivScreenshot = itemView.findViewById(R.id.iv_screenshot)
            tvScreenshot = itemView.findViewById(R.id.tv_title)
            ivselected=itemView.findViewById(R.id.ivSelected)
        }
    }



    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // The hosting context must implement DeviceSelectClickListener
        deviceSelectlistener=mContext as DeviceSelectClickListener;
        val inflater = LayoutInflater.from(parent.context)
        // Inflate the layout

        val deviceView: View =
            inflater.inflate(R.layout.view_select_device, parent, false)

        // Return a new holder instance
        return ViewHolder(deviceView)

    }

    override fun getItemCount(): Int {
     return deviceInterfaces_list.size;
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {


        Log.d("Selected","Lastposition "+ lastPosition + "postion "+position);

        Glide.with(mContext).load(deviceInterfaces_list[position].image).into(holder.ivScreenshot)


        // Both branches are needed because recycled holders keep an earlier row's visibility; a
        // selectedDevice outside the list, such as -1, hides every mark.
        if (position == selectedDevice) {
            holder.ivselected.visibility= View.VISIBLE
        } else {
            holder.ivselected.visibility= View.INVISIBLE
        }
        holder.tvScreenshot.text=deviceInterfaces_list[position].name

        // The lambda captures the bind-time position, which becomes the reported index.
        holder.itemView.setOnClickListener(View.OnClickListener {
            selectedDevice =position
            Log.d("Selected1","Lastposition "+ lastPosition + "postion "+position);
            deviceSelectlistener.deviceSelected(selectedDevice)

            // Rebinding all rows moves the mark: with 2 selected and row 4 tapped, row 2 turns
            // INVISIBLE and row 4 VISIBLE.
            notifyDataSetChanged()

        })



    }


}
