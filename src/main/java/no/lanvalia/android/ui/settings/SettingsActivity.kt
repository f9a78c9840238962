/*
 * Settings screen that shows the stored language as a radio choice, saves a new choice through
 * SettingsViewModel and logs the user out after a confirmation dialog. In onPostCreate the view
 * model is obtained, its three LiveData events are observed and the stored language is requested.
 * The radio listener is attached only after that first selection. Logout removes the active user,
 * then restarts SplashActivity in a fresh task.
 */
package no.lanvalia.android.ui.settings

import android.arch.lifecycle.Observer
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.RadioGroup

import no.lanvalia.android.R
import no.lanvalia.android.data.enums.Language
import no.lanvalia.android.ui.base.BaseActivity
import no.lanvalia.android.ui.splash.SplashActivity
import no.lanvalia.android.utils.DialogUtils
import no.lanvalia.android.utils.InjectionUtils

/**
 *
 * Settings screen
 */
class SettingsActivity: BaseActivity() {

    private lateinit var viewModel: SettingsViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_settings)
        customizeToolbar()
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        // Assigned here, after the layout exists, and before observe(), which reads this lateinit
        // property.
        viewModel = getViewModel()
        observe()
        viewModel.fetchLanguage()
    }

    private fun customizeToolbar() {
        setToolbarIcon(R.drawable.dark_gray_back_icon)
        setTitle(R.string.settings)
        enableBackButton()
    }

    private fun addLanguageCheckChangeListener() {
        findViewById<RadioGroup>(R.id.rgLanguage).setOnCheckedChangeListener(
            languageRGCheckChangeListener
        )
    }

    /**
     * Ids other than the two language buttons are ignored.
     */
    private val languageRGCheckChangeListener = RadioGroup.OnCheckedChangeListener { _, checkedId ->
        when(checkedId){
            R.id.rbEnglish -> viewModel.changeLanguage(Language.ENGLISH)
            R.id.rbNorwegian -> viewModel.changeLanguage(Language.NORWEGIAN)
        }
    }

    private fun getViewModel(): SettingsViewModel {
        return InjectionUtils.provideSettingsViewModel(this)
    }

    private fun observe() {
        viewModel.fetchLanguageEvent.observe(this, Observer {
            // Any value other than the Norwegian code, including null, selects English.
            if(it?.lang == Language.NORWEGIAN.lang) findViewById<RadioGroup>(R.id.rgLanguage).check(R.id.rbNorwegian)
            else findViewById<RadioGroup>(R.id.rgLanguage).check(R.id.rbEnglish)
            // Attached only after the initial check, so restoring the saved choice does not fire
            // changeLanguage and write the same language back.
            addLanguageCheckChangeListener()
        })

        viewModel.changeLanguageEvent.observe(this, Observer {
            // Null values are ignored.
            if(it != null) setLanguage(it.lang)
        })

        viewModel.logoutEvent.observe(this, Observer {
            if(it == true){
                // The intent clears the existing task, so this screen and everything under it are
                // dropped and the splash check runs again with no active user.
                val intent = SplashActivity.newIntent(this)
                startActivity(intent)
            }
        })
    }

    /**
     * Logout runs only if the dialog's positive callback fires; dismissing the dialog changes
     * nothing.
     */
    fun onLogout(v: View){
        DialogUtils.showConfirmDialog(this, R.string.do_you_want_to_logout_q, DialogInterface.OnClickListener { _, _ ->
            viewModel.logout()
        })
    }

    companion object{
        fun newIntent(context: Context): Intent{
            return Intent(context, SettingsActivity::class.java)
        }
    }
}
