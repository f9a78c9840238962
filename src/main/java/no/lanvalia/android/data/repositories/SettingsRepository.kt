package no.lanvalia.android.data.repositories

import android.content.Context
import no.lanvalia.android.utils.InjectionUtils

class SettingsRepository(context: Context) {
    companion object {
        private var settingsRepository: SettingsRepository? = null

        /**
         * Lazily creates one shared instance; the context of later calls is ignored.
         */
        fun instance(context: Context) = settingsRepository ?: SettingsRepository(context).apply {
            settingsRepository = this
        }
    }

    private val prefsManager = InjectionUtils.providePrefsManager(context)

    fun updateLanguage(language: String) = prefsManager.save(language, "language")

    /**
     * Loads as a String, so an unset language comes back as an empty string, not null.
     */
    fun getLanguage(): String? = prefsManager.load("language")

}
