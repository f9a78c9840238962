/*
 * Application class that starts Crashlytics through Fabric at launch. It also routes base-context
 * attachment, configuration changes and getApplicationContext through a
 * LocalizationApplicationDelegate, so the locale chosen through that library applies across the
 * app.
 */
package no.lanvalia.android.app

import android.app.Application
import android.content.Context
import android.content.res.Configuration
import com.akexorcist.localizationactivity.core.LocalizationApplicationDelegate
import com.crashlytics.android.Crashlytics
import io.fabric.sdk.android.Fabric

class BaboApp : Application() {

    /**
     * Initialised at construction, before attachBaseContext runs, because that method already uses
     * the delegate.
     */
    private val localizationDelegate = LocalizationApplicationDelegate(this)

    override fun onCreate() {
        super.onCreate()
        Fabric.with(this, Crashlytics())
    }

    override fun attachBaseContext(base: Context) {
        // The context the delegate returns is attached in place of the raw base context.
        super.attachBaseContext(localizationDelegate.attachBaseContext(base))
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        localizationDelegate.onConfigurationChanged(this)
    }

    override fun getApplicationContext(): Context {
        return localizationDelegate.getApplicationContext(super.getApplicationContext())
    }
}
