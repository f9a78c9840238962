package no.lanvalia.android.ui.splash

import android.app.Application
import android.arch.lifecycle.MutableLiveData
import android.os.Handler

import no.lanvalia.android.data.repositories.ActiveUserRepository
import no.lanvalia.android.data.repositories.AuthenticationRepository
import no.lanvalia.android.ui.base.BaseViewModel
import no.lanvalia.android.utils.InjectionUtils

/**
 *
 * Splash screen ViewModel
 */
class SplashViewModel(
        app: Application,
        private val authenticationRepository: AuthenticationRepository
): BaseViewModel(app) {

    private val activeUserRepository: ActiveUserRepository = InjectionUtils.provideActiveUserRepository(app)

    val hasUserEvent = MutableLiveData<Boolean>()

    companion object {
        // In milliseconds. It applies only when there is no active user.
        private const val SPLASH_DELAY = 2000L
    }

    // Checks whether there is an active user in the system
    fun startSplash(){
        // With an active user the result is emitted at once, with no delay.
        if(activeUserRepository.hasActiveUser()){
            hasUserEvent.value = true
        }
        else{
            processSplash()
        }
    }

    // Reports that there is no active user after the splash delay
    private fun processSplash(){
        // Handler() binds to the calling thread's looper. Here that is the main thread, because
        // startSplash is called from onPostCreate, so setting value is allowed.
        Handler().postDelayed({
            hasUserEvent.value = false
        }, SPLASH_DELAY)
    }
}
