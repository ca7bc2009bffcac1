/*
 * Binds each Thing in things to a row that shows its title and date. Taps go to an optional
 * OnSelected callback, which receives both the row's position and the Thing itself. The adapter
 * keeps the list it was given and reads it on every bind.
 */
package com.zaldevia.baicai04.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.zaldevia.baicai04.R
import com.zaldevia.baicai04.bean.Thing

/**
 * One row a thing, its title and date; a tap hands the thing to the listener.
 */
class WidgeAdapter(val context: Context, val things: List<Thing>) : RecyclerView.Adapter<WidgeAdapter.Holder>() {

    interface OnSelected {
        fun select(position: Int, bean: Thing)
    }

    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        /**
         * Both ids must exist in item_thing. Otherwise the non-null TextView fields fail when the
         * holder is created.
         */
        val title: TextView = view.findViewById(R.id.tv_title)
        val date: TextView = view.findViewById(R.id.tvDate)
    }

    private var onSelected: OnSelected? = null

    fun setOnSelected(onSelected: OnSelected) {
        this.onSelected = onSelected
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        return Holder(LayoutInflater.from(context).inflate(R.layout.item_thing, parent, false))
    }

    override fun getItemCount(): Int {
        return things.size
    }

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val thing = things[position]
        holder.title.text = thing.title
        holder.date.text = thing.date
        // The Thing passed on is the one bound to this row. The position comes from
        // adapterPosition at the moment of the tap.
        holder.itemView.setOnClickListener { onSelected?.select(holder.adapterPosition, thing) }
    }
}
