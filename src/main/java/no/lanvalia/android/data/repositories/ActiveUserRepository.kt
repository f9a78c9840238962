/*
 * Holds the signed-in user in memory, backed by the preferences entry "active_user", through an
 * instance kept in the companion after the first call to instance. Reads load from preferences
 * lazily when nothing is cached, updateUser writes both copies, and removeUser clears both.
 */
package no.lanvalia.android.data.repositories

import android.content.Context
import no.lanvalia.android.data.models.User
import no.lanvalia.android.utils.InjectionUtils

class ActiveUserRepository(context: Context) {
    companion object {
        private var activeUserRepository: ActiveUserRepository? = null

        fun instance(context: Context) = activeUserRepository ?: ActiveUserRepository(context).apply {
            activeUserRepository = this
        }
    }

    private val prefsManager = InjectionUtils.providePrefsManager(context)

    var user: User? = null
        private set
        get() {
            // Check if saved user is available and retrieve from {@link SharedPreferences}
            if (field == null) {
                // A null load leaves the field null, so the next read tries preferences again.
                field = prefsManager.load<User>("active_user", User::class.java)
            }

            return field
        }

    fun hasActiveUser() = user != null

    fun updateUser(user: User) {
        this.user = user
        prefsManager.save(user, "active_user")
    }

    fun removeUser() {
        prefsManager.remove("active_user")
        user = null
    }
}
