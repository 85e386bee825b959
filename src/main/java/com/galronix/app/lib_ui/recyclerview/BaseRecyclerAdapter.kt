/*
 * A generic RecyclerView adapter over a fixed list inflates the same item layout for every row and
 * has subclasses fill each row through bindData. It wires each row's clicks and long clicks to
 * optional listeners that callers set at any time.
 */
package com.galronix.app.lib_ui.recyclerview

import android.content.ContentValues.TAG
import android.content.Context
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.galronix.app.lib_ui.setOnNoDoubleClickListener

abstract class BaseRecyclerAdapter<T>(
    private val context: Context,
    data: List<T>,
    private val itemLayoutId: Int
) : RecyclerView.Adapter<RecyclerViewHolder>() {
    private val data: List<T> = data
    private var mItemClickListener: ((View, Int) -> Unit)? = null
    private var mItemLongClickListener: ((View, Int) -> Unit)? = null
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerViewHolder {
        val inflater = LayoutInflater.from(context)
        val view = inflater.inflate(itemLayoutId, parent, false)
        return RecyclerViewHolder(view)
    }

    abstract fun bindData(holder: RecyclerViewHolder, position: Int)
    override fun onBindViewHolder(holder: RecyclerViewHolder, position: Int) {
        bindData(holder, position)
        Log.e(TAG, "onBindViewHolder")
        // The position handed to the listener is the one captured when this row was last bound,
        // and the listener field is read only at click time.
        holder.itemView.setOnNoDoubleClickListener {
            if (mItemClickListener != null ) {
                this.mItemClickListener!!.invoke(it,position)
            }
        }
        holder.itemView.setOnLongClickListener{view ->
            if (mItemLongClickListener != null) {
                this.mItemLongClickListener!!.invoke(view,position)
            }
            // Returns true even with no listener set, so every long press counts as handled.
            true
        }
    }

    /**
     * Throws if position falls outside 0 until getItemCount().
     */
    fun getItem(position: Int): T {
        return data[position]
    }

    override fun getItemCount(): Int = data.size

    /**
     * Replaces any earlier listener, and rows already bound pick it up on their next click.
     */
    fun setOnItemClickListener(listener: (View,Int) -> Unit) {
        mItemClickListener = listener
    }

    fun setOnItemLongClickListener(listener: (View,Int) -> Unit) {
        mItemLongClickListener = listener
    }
}
