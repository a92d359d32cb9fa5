/*
 * Binds a list of preset characters into item_character rows: the name text is set directly and
 * the picture is loaded through Glide from the item's image string. A tap on a row passes the
 * view, its bound position and the item to the single listener set through setOnItemClickListener.
 * With no listener set, taps do nothing.
 */
package com.dalvodex.trick2021.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.dalvodex.trick2021.R
import com.dalvodex.trick2021.models.BannerItem

/**
 * Grid of preset characters, each shown with its picture and name; a tap goes to the listener.
 */
class BannerAdapter(private val context: Context, private val items: ArrayList<BannerItem?>) :
    RecyclerView.Adapter<BannerAdapter.ViewHolder>() {
    private var listener: OnBannerClickListener? = null

    interface OnBannerClickListener {
        fun onItemClick(view: View?, position: Int, item: BannerItem?)
    }

    fun setOnItemClickListener(listener: OnBannerClickListener) {
        this.listener = listener
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val image: ImageView = view.findViewById(R.id.character_image)
        val name: TextView = view.findViewById(R.id.character_name)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_character, parent, false))
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // Entries may be null, and the safe calls below then pass null for both the name text and
        // the Glide model.
        val item = items[position]
        holder.name.text = item?.name
        Glide.with(context).load(item?.image).into(holder.image)
        // The position is captured when the row is bound, so it is the index the row had at its
        // last bind, not a value looked up at tap time.
        holder.itemView.setOnClickListener { view -> listener?.onItemClick(view, position, item) }
    }

    override fun getItemCount(): Int {
        return items.size
    }
}
