/*
 * Builds the app's data-layer objects and activity-scoped view models from one place. Data objects
 * come from plain factory functions. Each view model function constructs a candidate instance,
 * wraps it in ViewModelCustomProvider and asks ViewModelProviders for that class. The activity's
 * store then decides whether the new instance or an earlier one is returned.
 */
package no.lanvalia.android.utils

import android.arch.lifecycle.ViewModelProviders
import android.content.Context

import com.solridex.xapotask.data.apis.ApiManagerImpl

import java.util.ArrayList

import no.lanvalia.android.data.apis.authentication.AuthenticationApiImpl
import no.lanvalia.android.data.apis.tickets.TicketsApiImpl
import no.lanvalia.android.data.prefs.PrefsManagerImpl
import no.lanvalia.android.data.repositories.ActiveUserRepository
import no.lanvalia.android.data.repositories.AuthenticationRepository
import no.lanvalia.android.data.repositories.SettingsRepository
import no.lanvalia.android.data.repositories.TicketsRepository
import no.lanvalia.android.ui.base.BaseActivity
import no.lanvalia.android.ui.checkin.CheckinViewModel
import no.lanvalia.android.ui.eventdetails.attendees.AttendeesViewModel
import no.lanvalia.android.ui.eventdetails.details.EventDetailsDataHolder
import no.lanvalia.android.ui.eventdetails.details.EventDetailsViewModel
import no.lanvalia.android.ui.events.EventsViewModel
import no.lanvalia.android.ui.login.LoginViewModel
import no.lanvalia.android.ui.settings.SettingsViewModel
import no.lanvalia.android.ui.shared.ViewModelCustomProvider
import no.lanvalia.android.ui.splash.SplashViewModel

import okhttp3.Interceptor

object InjectionUtils {

    fun providePrefsManager(context: Context): PrefsManagerImpl = PrefsManagerImpl(context)

    /**
     * Defaults to an empty interceptor list, which goes to ApiManagerImpl.instance rather than to
     * a constructor, so any reuse between calls is decided there.
     */
    fun provideApiManager(interceptors: List<Interceptor> = ArrayList()): ApiManagerImpl =
            ApiManagerImpl.instance(interceptors)

    fun provideAuthenticationApi(): AuthenticationApiImpl = AuthenticationApiImpl()

    fun provideAuthenticationRepository(): AuthenticationRepository = AuthenticationRepository()


    /**
     * Obtained through ActiveUserRepository.instance, unlike AuthenticationRepository above, which
     * is constructed anew on every call.
     */
    fun provideActiveUserRepository(context: Context): ActiveUserRepository = ActiveUserRepository.instance(context)


    /**
     * A fresh SplashViewModel and AuthenticationRepository are built on each call, but
     * ViewModelProviders consults the factory only when the activity has no SplashViewModel stored
     * yet; otherwise the stored one is returned.
     */
    fun provideSplashViewModel(activity: BaseActivity): SplashViewModel {
        return ViewModelProviders.of(activity, ViewModelCustomProvider(SplashViewModel(activity.application,
                provideAuthenticationRepository()))).get(SplashViewModel::class.java)
    }

    fun provideLoginViewModel(activity: BaseActivity): LoginViewModel {
        return ViewModelProviders.of(activity, ViewModelCustomProvider(LoginViewModel(activity.application, provideAuthenticationRepository())))
                .get(LoginViewModel::class.java)
    }

    fun provideEventsViewModel(activity: BaseActivity): EventsViewModel {
        return ViewModelProviders.of(activity, ViewModelCustomProvider(EventsViewModel(activity.application)))
                .get(EventsViewModel::class.java)
    }


    /**
     * Both ticket factories take the token at construction, so a changed token needs new instances
     * from these calls.
     */
    fun provideTicketsApi(token: String): TicketsApiImpl = TicketsApiImpl(token)

    fun provideTicketsRepository(token: String): TicketsRepository = TicketsRepository(token)

    fun provideEventDetailsViewModel(activity: BaseActivity): EventDetailsViewModel {
        return ViewModelProviders.of(activity, ViewModelCustomProvider(EventDetailsViewModel(activity.application)))
                .get(EventDetailsViewModel::class.java)
    }

    fun provideCheckinViewModel(activity: BaseActivity): CheckinViewModel {
        return ViewModelProviders.of(activity, ViewModelCustomProvider(CheckinViewModel(activity.application)))
                .get(CheckinViewModel::class.java)
    }


    fun provideSettingsViewModel(activity: BaseActivity): SettingsViewModel {
        return ViewModelProviders.of(activity, ViewModelCustomProvider(SettingsViewModel(activity.application)))
                .get(SettingsViewModel::class.java)
    }

    fun provideSettingsRepository(context: Context): SettingsRepository = SettingsRepository.instance(context)


    /**
     * eventDetails and isSoldScreen reach the view model only when the activity has no
     * AttendeesViewModel stored; later calls from the same activity get the stored instance with
     * its first arguments, whatever is passed now.
     */
    fun provideAttendeesViewModel(activity: BaseActivity, eventDetails: EventDetailsDataHolder, isSoldScreen: Boolean): AttendeesViewModel {
        return ViewModelProviders.of(activity, ViewModelCustomProvider(AttendeesViewModel(activity.application,
                eventDetails, isSoldScreen))).get(AttendeesViewModel::class.java)
    }
}
