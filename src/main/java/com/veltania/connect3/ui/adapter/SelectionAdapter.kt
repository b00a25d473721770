/*
 * Shows a list of Signal entries as tappable rows in a RecyclerView. Each row displays the entry's
 * title, adds a check icon when it matches SessionManager.selectedWifi, and hides its separator on
 * the last row. Taps go to the ActionListener as the row's adapter position, but only while the
 * enable flag is true. update swaps in a new list and flag together and then redraws every row.
 */
package com.veltania.connect3.ui.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.veltania.connect3.R
import com.veltania.connect3.data.session.SessionManager
import com.veltania.connect3.helper.ActionListener
import com.veltania.connect3.helper.check
import com.veltania.connect3.model.Signal

class SelectionAdapter(private val context: Context, private var list : ArrayList<Signal>, private val actionListener: ActionListener, private var enable : Boolean = true) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return SelectionVH(LayoutInflater.from(context).inflate(R.layout.item_selection, parent, false))
    }

    override fun getItemCount(): Int = list.size
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if(position >= 0 && holder is SelectionVH){
            holder.setData()
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    fun update(list: ArrayList<Signal>, enable : Boolean = true) {
        this.list = list
        this.enable = enable
        notifyDataSetChanged()
    }

    inner class SelectionVH(view: View):RecyclerView.ViewHolder(view){
        private val name = view.findViewById<TextView>(R.id.tvWifiName)
        private val separator = view.findViewById<View>(R.id.view)
        init {
            // The flag is read at tap time, so calling update with enable false blocks taps on
            // rows already on screen. Taps on unbound rows, whose adapterPosition is negative, are
            // dropped.
            view.setOnClickListener { if (adapterPosition >= 0 && enable) actionListener.onClick(adapterPosition) }
        }

        private fun getSelection() : Signal{
            return if(adapterPosition >= 0) list[adapterPosition] else Signal()
        }

        @SuppressLint("UseCompatLoadingForDrawables")
        fun setData(){
            name.text = getSelection().title.check()

            name.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, if(SessionManager.selectedWifi == getSelection().title.check()) R.drawable.check_circle_24 else 0,0)

            // With three items, only the row at position 2 hides its separator.
            separator.visibility = if(adapterPosition >= 0 && adapterPosition == list.size - 1) View.GONE else View.VISIBLE
        }
    }
}
