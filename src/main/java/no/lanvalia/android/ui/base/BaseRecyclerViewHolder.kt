/*
 * Gives list rows a click hook that reports the row's current adapter position, attaching the
 * listener to clickableRootView when it is set and otherwise to the whole item view.
 */
package no.lanvalia.android.ui.base

import android.support.v7.widget.RecyclerView
import android.view.View

open class BaseRecyclerViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    private var clickableRootView: View? = null

    internal fun setOnItemClickListener(itemClickListener: (Int) -> Unit) {

        clickableRootView?.let {
            it.setOnClickListener {
                itemClickListener(adapterPosition)
            }
        } ?: itemView.setOnClickListener {
            itemClickListener(adapterPosition)
        }
    }

    protected fun findViewById(viewId: Int): View? {
        return itemView.findViewById(viewId)
    }
}
