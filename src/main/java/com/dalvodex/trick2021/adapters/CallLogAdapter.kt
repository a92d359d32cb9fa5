/*
 * Binds call history entries into item_call_log rows, showing name, number and date text exactly
 * as given, with no formatting. The list itself may be null; getItemCount then reports zero, so
 * RecyclerView never asks for a bind. A tap passes the row view, its bound position and the item
 * to the one listener, if one is set.
 */
package com.dalvodex.trick2021.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dalvodex.trick2021.R
import com.dalvodex.trick2021.models.CallItem

/**
 * Call history rows: name, number and date; a tap goes to the listener.
 */
class CallLogAdapter(private val context: Context, private val items: ArrayList<CallItem>?) :
    RecyclerView.Adapter<CallLogAdapter.ViewHolder>() {
    private var listener: OnItemClickListener? = null

    interface OnItemClickListener {
        fun onItemClick(view: View, position: Int, item: CallItem)
    }

    fun setOnItemClickListener(listener: OnItemClickListener) {
        this.listener = listener
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val name: TextView = view.findViewById(R.id.call_log_name)
        val number: TextView = view.findViewById(R.id.call_log_number)
        val date: TextView = view.findViewById(R.id.call_log_date)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_call_log, parent, false))
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // The not-null assertion holds because binds only happen when getItemCount is above zero,
        // and a null list reports zero.
        val item = items!![position]
        holder.name.text = item.name
        holder.number.text = item.number
        holder.date.text = item.date
        // As in the other adapters, the position is the one captured at bind time.
        holder.itemView.setOnClickListener { view -> listener?.onItemClick(view, position, item) }
    }

    override fun getItemCount(): Int {
        return items?.size ?: 0
    }
}
