/*
 * Splash screen that asks SplashViewModel whether a user is signed in, then forwards to the events
 * list or the login screen. onPostCreate gets the view model, subscribes to progress, error and
 * hasUserEvent, then starts the check. In SplashViewModel the answer is true at once when a user
 * exists, and false after a 2000 ms delay otherwise. Whichever screen opens, this activity
 * finishes.
 */
package no.lanvalia.android.ui.splash

import android.arch.lifecycle.Observer
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ProgressBar

import no.lanvalia.android.R
import no.lanvalia.android.ui.base.BaseActivity
import no.lanvalia.android.ui.events.EventsActivity
import no.lanvalia.android.ui.login.LoginActivity
import no.lanvalia.android.utils.InjectionUtils

/**
 *
 * Splash screen
 */
class SplashActivity: BaseActivity() {

    private lateinit var viewModel: SplashViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        viewModel = getViewModel()
        observe()
        viewModel.startSplash()
    }

    private fun getViewModel(): SplashViewModel {
        return InjectionUtils.provideSplashViewModel(this)
    }

    private fun observe() {
        viewModel.progressEvent.observe(this, Observer {
            if (it == true) showProgress() else hideProgress()
        })

        viewModel.errorEvent.observe(this, Observer {
            if (it != null) showShortToast(it)
        })

        viewModel.hasUserEvent.observe(this, Observer {
            // Only true opens events; false or null goes to login.
            if (it == true) openEventsActivity() else openLoginActivity()
        })
    }

    private fun openLoginActivity(){
        val intent = LoginActivity.newIntent(this)
        startActivity(intent)
        // Finishing removes the splash from the back stack, so Back from login does not return
        // here.
        finish()
    }

    private fun openEventsActivity(){
        val intent = EventsActivity.newIntent(this)
        startActivity(intent)
        finish()
    }

    override fun showProgress() {
        findViewById<ProgressBar>(R.id.progressBar).visibility = View.VISIBLE
    }

    override fun hideProgress() {
        findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
    }

    companion object {
        fun newIntent(context: Context): Intent{
            val intent = Intent(context, SplashActivity::class.java)
            // CLEAR_TASK together with NEW_TASK empties the current task, so a caller such as
            // logout leaves the splash as the only screen.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_CLEAR_TASK
                    or Intent.FLAG_ACTIVITY_NEW_TASK)
            return intent
        }
    }
}
