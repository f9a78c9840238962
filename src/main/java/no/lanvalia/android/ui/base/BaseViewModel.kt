/*
 * A base view model that gives screens shared live-data channels for progress, error text and
 * keyboard hiding. It also offers helpers for logging, connectivity checks and string lookup
 * through the application context.
 */
package no.lanvalia.android.ui.base

import android.app.Application
import android.arch.lifecycle.AndroidViewModel
import android.arch.lifecycle.MutableLiveData

import no.lanvalia.android.utils.Utils

open class BaseViewModel(protected val app: Application) : AndroidViewModel(app) {
    val progressEvent = MutableLiveData<Boolean>()
    val errorEvent = MutableLiveData<String>()
    val hideKeyboardEvent = MutableLiveData<Boolean>()

    protected fun logE(msg: String) {
        Utils.logE(msg)
    }

    protected fun checkInternetConnection(): Boolean {
        return Utils.hasConnection(app)
    }

    fun getString(strId: Int): String {
        return app.applicationContext.getString(strId)
    }
}
