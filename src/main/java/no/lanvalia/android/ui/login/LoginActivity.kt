/*
 * Hosts the two login forms behind a radio toggle, starting on the username tab, and sends a login
 * request to LoginViewModel. The visible form decides between username/password and API key. The
 * view model's LiveData events drive the progress indicator, error toasts and keyboard hiding, and
 * a user event moves on to EventsActivity.
 */
package no.lanvalia.android.ui.login

import android.arch.lifecycle.Observer
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.RadioGroup

import no.lanvalia.android.R
import no.lanvalia.android.ui.base.BaseActivity
import no.lanvalia.android.ui.events.EventsActivity
import no.lanvalia.android.utils.InjectionUtils

class LoginActivity : BaseActivity() {

    companion object {
        fun newIntent(context: Context): Intent {
            return Intent(context, LoginActivity::class.java)
        }
    }

    private lateinit var viewModel: LoginViewModel

    /**
     * Each form fragment is created the first time its tab is selected and reused afterwards, so
     * switching tabs keeps the same instance.
     */
    private var apiFragment: ApiLoginFragment? = null
    private var usernameFragment: UsernameLoginFragment? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)
        findViewById<RadioGroup>(R.id.rgSwitchTab).setOnCheckedChangeListener(object : RadioGroup.OnCheckedChangeListener {
            override fun onCheckedChanged(group: RadioGroup, checkedId: Int) {
                selectFragment(checkedId)
            }
        })
        selectFragment(R.id.rbUsername)
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        // viewModel is assigned here, after onCreate, so login must not run earlier or the
        // lateinit access throws.
        viewModel = getViewModel()
        observe()
    }

    private fun getViewModel() = InjectionUtils.provideLoginViewModel(this)

    private fun observe() {
        viewModel.progressEvent.observe(this, Observer {
            if (it == true) showProgress() else hideProgress()
        })
        viewModel.errorEvent.observe(this, Observer {
            it?.let { showShortToast(it) }
        })
        viewModel.hideKeyboardEvent.observe(this, Observer {
            if (it == true) hideKeyboard()
        })
        // The emitted value is not inspected; every emission opens the events screen.
        viewModel.userEvent.observe(this, Observer {
            openEventsActivity()
        })
    }

    private fun selectFragment(checkedId: Int) {
        // Any id other than rbUsername selects the API-key form.
        val selectedFragment = when (checkedId) {
            R.id.rbUsername -> {
                usernameFragment ?: UsernameLoginFragment().also {
                    usernameFragment = it
                }
            }
            else -> {
                apiFragment ?: ApiLoginFragment().also {
                    apiFragment = it
                }
            }
        }
        loadFragment(selectedFragment)
    }

    /**
     * A visible username form wins. Otherwise the API key is used, and if no API form exists yet,
     * the empty key makes the view model report that a key is required.
     */
    fun login(view: View) {
        usernameFragment?.let {
            if (it.isVisible) {
                viewModel.login(it.username, it.password)
                return
            }
        }
        viewModel.login(apiFragment?.apiKey ?: "")
    }

    private fun openEventsActivity() {
        startActivity(EventsActivity.newIntent(this))
        finish()
    }
}
