/*
 * Holds a row view and caches its child views by id in a sparse array, so repeated lookups on each
 * rebind avoid searching the view tree again.
 */
package com.galronix.app.lib_ui.recyclerview

import android.util.SparseArray
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

class RecyclerViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    private val mViews: SparseArray<View>

    init {
        mViews = SparseArray()
    }

    // Looks the view up once and caches it by id
    private fun findViewById(viewId: Int): View {
        val view: View
        // A negative index means this id has not been cached yet.
        if (mViews.indexOfKey(viewId) < 0) {
            view = itemView.findViewById(viewId)
            mViews.put(viewId, view)
        } else {
            view = mViews[viewId]
        }
        return view
    }

    fun getView(viewId: Int): View {
        return findViewById(viewId)
    }

    fun getTextView(viewId: Int): TextView {
        // Throws ClassCastException if the view with this id is not a TextView.
        return getView(viewId) as TextView
    }

    fun getImageView(viewId: Int): ImageView {
        return getView(viewId) as ImageView
    }


}
