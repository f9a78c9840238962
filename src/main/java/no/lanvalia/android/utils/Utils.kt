package no.lanvalia.android.utils

import android.content.Context
import android.net.ConnectivityManager
import android.net.Uri
import android.support.annotation.StringRes
import android.util.Log
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.Toast
import java.util.Locale

object Utils {

    /**
     * The language code of the default locale, for example "en" or "nb".
     */
    val appLanguage: String
        get() = Locale.getDefault().language

    fun logE(msg: String) {
        Log.e(Const.LOG_TAG, msg)
    }

    fun hideKeyboard(view: View) {
        val inputMethodManager = view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        inputMethodManager.hideSoftInputFromWindow(view.windowToken, 0)
    }

    /**
     * True only when there is an active network and it reports itself connected; no active network
     * gives false, not null.
     */
    fun hasConnection(context: Context): Boolean {
        val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        return connectivityManager.activeNetworkInfo?.isConnected == true
    }

    /**
     * The Int overloads take a string resource id, and the String ones show the text as given.
     */
    fun showShortToast(context: Context, msg: String) = Toast.makeText(context, msg, Toast.LENGTH_SHORT).show()

    fun showShortToast(context: Context, @StringRes msgId: Int) = Toast.makeText(context, msgId, Toast.LENGTH_SHORT).show()

    fun showLongToast(context: Context, msg: String) = Toast.makeText(context, msg, Toast.LENGTH_LONG).show()

    fun showLongToast(context: Context, @StringRes msgId: Int) = Toast.makeText(context, msgId, Toast.LENGTH_LONG).show()

    /**
     * The value of the query parameter [key] in the URL [text], or null when the text has none,
     * e.g. "https://site/?ticket_id=7&security_code=ab" gives "7" for "ticket_id".
     */
    fun getQueryValue(text: String, key: String): String? =
            Uri.parse(text).takeIf { it.isHierarchical }?.getQueryParameter(key)
}
