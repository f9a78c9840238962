package no.lanvalia.android.utils

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.support.annotation.StringRes
import android.widget.ProgressBar

import no.lanvalia.android.R

/**
 * Every builder here ends in show(), so each function returns a dialog that is already on screen.
 */
object DialogUtils {

    /**
     * Shows a dialog that can't be cancelled by the user; the caller dismisses it.
     */
    fun showProgressDialog(context: Context, @StringRes msgId: Int): AlertDialog =
            AlertDialog.Builder(context)
                    .setView(ProgressBar(context))
                    .setMessage(msgId)
                    .setCancelable(false)
                    .show()

    /**
     * Resolves [msgId] to text first, so both overloads build the same yes/no dialog.
     */
    fun showConfirmDialog(context: Context, @StringRes msgId: Int, onConfirm: DialogInterface.OnClickListener): AlertDialog =
            showConfirmDialog(context, context.getString(msgId), onConfirm)

    /**
     * The yes button runs [onConfirm]; the no button only closes the dialog.
     */
    fun showConfirmDialog(context: Context, msg: String, onConfirm: DialogInterface.OnClickListener): AlertDialog =
            AlertDialog.Builder(context)
                    .setMessage(msg)
                    .setPositiveButton(R.string.yes, onConfirm)
                    .setNegativeButton(R.string.no, null)
                    .show()
}
