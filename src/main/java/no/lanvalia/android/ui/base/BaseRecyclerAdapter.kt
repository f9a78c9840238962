/*
 * Base for RecyclerView adapters over a mutable list shared with the caller, with a progress
 * dialog and toast and log helpers bound to the given context. The item count is the list's size.
 * removeItem updates the list, the view and itemRemovedListener in that order; itemClickListener
 * only stores a callback taking an Int.
 */
package no.lanvalia.android.ui.base

import android.app.AlertDialog
import android.content.Context
import android.support.annotation.StringRes
import android.support.v7.widget.RecyclerView
import no.lanvalia.android.R
import no.lanvalia.android.utils.DialogUtils
import no.lanvalia.android.utils.Utils

/**
 * The list is held by reference, so the caller's changes affect getItemCount, but the view is
 * notified only through removeItem.
 */
abstract class BaseRecyclerAdapter<Item>(protected val context: Context,
                                         protected val data: MutableList<Item>) : RecyclerView.Adapter<BaseRecyclerViewHolder>() {

    private var progressDialog: AlertDialog? = null
    var itemClickListener: ((Int) -> Unit)? = null
    var itemRemovedListener: ((Int) -> Unit)? = null

    override fun getItemCount() = data.size

    protected fun logE(msg: String) = Utils.logE(msg)

    protected fun getString(@StringRes resId: Int): String = context.getString(resId)

    fun showProgress() {
        if (progressDialog == null) {
            // Created on the first call and reused afterwards; it is shown again only if it is
            // hidden.
            progressDialog = DialogUtils.showProgressDialog(context, R.string.please_wait_dotted)
        } else if (progressDialog?.isShowing == false) {
            progressDialog?.show()
        }
    }

    fun hideProgress() {
        progressDialog?.dismiss()
    }

    fun removeItem(position: Int) {
        // Removing before notifying keeps the count in step with the view. With 3 items,
        // removeItem(1) leaves 2, notifies position 1 and passes 1 to the listener; an
        // out-of-range position throws from removeAt before any notification.
        data.removeAt(position)
        notifyItemRemoved(position)

        itemRemovedListener?.invoke(position)
    }

    fun checkInternetConnection() = Utils.hasConnection(context)

    protected fun showShortToast(msg: String) = Utils.showShortToast(context, msg)

    protected fun showShortToast(@StringRes msgId: Int) = Utils.showShortToast(context, msgId)

    protected fun showLongToast(msg: String) = Utils.showLongToast(context, msg)

    protected fun showLongToast(@StringRes msgId: Int) = Utils.showLongToast(context, msgId)
}
