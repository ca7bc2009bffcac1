/*
 * Shows one clickable swatch for each colour resource id in colors. Taps are reported by position
 * to the optional listener that setListener installs.
 */
package com.zaldevia.baicai04.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.zaldevia.baicai04.R

/**
 * One swatch a colour resource; a tap hands its position to the listener.
 */
class BgColorAdapter(val context: Context, val colors: IntArray) : RecyclerView.Adapter<BgColorAdapter.Holder>() {

    interface OnSeleListener {
        fun select(position: Int)
    }

    class Holder(view: View) : RecyclerView.ViewHolder(view)

    private var listener: OnSeleListener? = null

    fun setListener(listener: OnSeleListener) {
        this.listener = listener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        return Holder(LayoutInflater.from(context).inflate(R.layout.item_color, parent, false))
    }

    override fun getItemCount(): Int {
        return colors.size
    }

    override fun onBindViewHolder(holder: Holder, position: Int) {
        // colors holds resource ids, not colour values, so each one goes through
        // setBackgroundResource.
        holder.itemView.setBackgroundResource(colors[position])
        // adapterPosition is read when the tap happens, so it matches the item's current place. It
        // is an index into colors: a tap on the third swatch reports 2. With no listener set, the
        // tap does nothing.
        holder.itemView.setOnClickListener { listener?.select(holder.adapterPosition) }
    }
}
