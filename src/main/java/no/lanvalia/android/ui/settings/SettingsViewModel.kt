/*
 * Backs the settings screen: it reads and writes the language through SettingsRepository and
 * clears the active user, reporting each result to the activity through one LiveData per action.
 */
package no.lanvalia.android.ui.settings

import android.app.Application
import android.arch.lifecycle.MutableLiveData

import no.lanvalia.android.data.enums.Language
import no.lanvalia.android.data.repositories.ActiveUserRepository
import no.lanvalia.android.data.repositories.SettingsRepository
import no.lanvalia.android.ui.base.BaseViewModel
import no.lanvalia.android.utils.InjectionUtils

/**
 *
 * Settings screen ViewModel
 */
class SettingsViewModel(
    app: Application
): BaseViewModel(app) {

    private val activeUserRepository: ActiveUserRepository = InjectionUtils.provideActiveUserRepository(app)

    private val settingsRepository: SettingsRepository = InjectionUtils.provideSettingsRepository(app)

    val fetchLanguageEvent = MutableLiveData<Language>()
    val logoutEvent = MutableLiveData<Boolean>()
    val changeLanguageEvent = MutableLiveData<Language>()

    fun fetchLanguage(){
        // A stored code equal to the Norwegian one gives NORWEGIAN; anything else, including an
        // unset value, falls back to ENGLISH.
        fetchLanguageEvent.value = if(settingsRepository.getLanguage() == Language.NORWEGIAN.lang)
            Language.NORWEGIAN else Language.ENGLISH
    }

    fun logout(){
        // The user is removed before the event fires, so SplashViewModel's hasActiveUser check
        // fails after the restart and leads to login.
        activeUserRepository.removeUser()
        logoutEvent.value = true
    }

    fun changeLanguage(language: Language){
        settingsRepository.updateLanguage(language.lang)
        changeLanguageEvent.value = language
    }
}
