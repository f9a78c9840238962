/*
 * Validates login input and checks connectivity, then asks AuthenticationRepository to log in.
 * Progress, errors and the resulting user go out through LiveData events that the activity
 * observes. A successful user is saved via ActiveUserRepository before userEvent fires.
 */
package no.lanvalia.android.ui.login

import android.app.Application
import android.arch.lifecycle.MutableLiveData
import android.arch.lifecycle.Observer

import no.lanvalia.android.R
import no.lanvalia.android.data.models.User
import no.lanvalia.android.data.repositories.ActiveUserRepository
import no.lanvalia.android.data.repositories.AuthenticationRepository
import no.lanvalia.android.ui.base.BaseViewModel
import no.lanvalia.android.utils.InjectionUtils

class LoginViewModel(
        app: Application,
        private val authenticationRepository: AuthenticationRepository
) : BaseViewModel(app) {

    private val activeUserRepository = InjectionUtils.provideActiveUserRepository(app)

    val userEvent = MutableLiveData<User>()

    /**
     * Checks run in order. Empty fields report an error without hiding the keyboard. A missing
     * connection then hides the keyboard and reports that. Only otherwise does the request start.
     */
    fun login(username: String, password: String) {
        when {
            !checkCredentials(username, password) -> errorEvent.value = getString(R.string.username_and_password_are_required)
            !checkInternetConnection() -> {
                hideKeyboardEvent.value = true
                errorEvent.value = getString(R.string.no_internet_connection)
            }
            else -> processLogin(username, password)
        }
    }

    fun login(apiKey: String) {
        when {
            !checkCredentials(apiKey) -> errorEvent.value = getString(R.string.api_key_is_required)
            !checkInternetConnection() -> {
                hideKeyboardEvent.value = true
                errorEvent.value = getString(R.string.no_internet_connection)
            }
            else -> processLogin(apiKey = apiKey)
        }
    }

    private fun checkCredentials(username: String, password: String): Boolean {
        return !(username.isEmpty() || password.isEmpty())
    }

    private fun checkCredentials(apiKey: String): Boolean {
        return !apiKey.isEmpty()
    }

    /**
     * Unused credentials default to empty strings, so an API-key login sends an empty username and
     * password, and a username login sends an empty key.
     */
    private fun processLogin(username: String = "", password: String = "", apiKey: String = "") {
        hideKeyboardEvent.value = true
        progressEvent.value = true
        authenticationRepository.login(username, password, apiKey).observeForever(object : Observer<User?> {
            override fun onChanged(user: User?) {
                progressEvent.value = false
                // A null user from the repository counts as a failed login; progress is cleared in
                // both cases.
                if (user == null) {
                    errorEvent.value = getString(R.string.login_failed)
                } else {
                    // API key logins pick the first event as the active one
                    if (apiKey.isNotEmpty() && user.events.isNotEmpty()) {
                        // For example, an API-key user with events [A, B] gets A's id as active;
                        // username logins keep whatever activeEventId came back.
                        user.activeEventId = user.events[0].id
                    }
                    activeUserRepository.updateUser(user)
                    userEvent.value = user
                }
            }
        })
    }
}
