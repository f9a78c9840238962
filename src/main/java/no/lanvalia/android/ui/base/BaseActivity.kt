/*
 * Gives the app's activities shared behaviour: a portrait lock, an optional toolbar with its own
 * title view, one reusable progress dialog, fragment swapping and toast and log shortcuts.
 * Subclasses set up the toolbar by calling enableBackButton or setToolbarIcon before onPostCreate,
 * because that is where the navigation icon is chosen. Options menus follow the menuId field:
 * createOptionsMenu and removeOptionsMenu store it and invalidate the menu, and
 * onCreateOptionsMenu inflates whatever is stored. BaseFragment calls hasToolbar, setTitle,
 * loadFragment and the menu methods here.
 */
package no.lanvalia.android.ui.base

import android.app.AlertDialog
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.support.annotation.AnimRes
import android.support.annotation.DrawableRes
import android.support.annotation.IdRes
import android.support.annotation.StringRes
import android.support.v4.app.Fragment
import android.support.v7.widget.Toolbar
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.akexorcist.localizationactivity.ui.LocalizationActivity
import no.lanvalia.android.R
import no.lanvalia.android.utils.DialogUtils
import no.lanvalia.android.utils.Utils

open class BaseActivity : LocalizationActivity() {
    private var toolbarTitle: String? = title?.toString()
    /**
     * Menu resource inflated in onCreateOptionsMenu; 0 means no menu, and the superclass handles
     * it.
     */
    private var menuId = 0
    /**
     * Navigation icon resource, where 0 means unset; it is read only in onPostCreate, so later
     * changes have no effect.
     */
    private var iconResId = 0
    /**
     * When true, the toolbar gets a navigation icon, and the home item calls onBackPressed.
     */
    private var enableBack = false

    private var toolbar: Toolbar? = null
    private var tvToolbarTitle: TextView? = null

    private lateinit var rootView: FrameLayout
    private var progressDialog: AlertDialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)

        // android.R.id.content is the frame that holds the activity's layout; hideKeyboard passes
        // it to Utils.hideKeyboard.
        rootView = findViewById(android.R.id.content)
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)

        // The toolbar is looked up only here, so the layout that holds it must already be set.
        toolbar = findViewById(R.id.toolbar)
        toolbar?.let { toolbar ->
            setSupportActionBar(toolbar)
            // Blanks the built-in title so only tvToolbarTitle shows text.
            toolbar.title = ""

            tvToolbarTitle = toolbar.findViewById(R.id.tvToolbarTitle)
            // Copies any title set earlier, since setTitle wrote to the activity title while
            // tvToolbarTitle was still null.
            tvToolbarTitle?.text = title

            // With back enabled, uses the custom icon or else the default back drawable; without
            // it, uses the custom icon only if one is set. For example, enableBack false with
            // iconResId 0 leaves the icon untouched.
            when {
                enableBack -> toolbar.setNavigationIcon(if (iconResId != 0) iconResId else R.drawable.white_back_icon)
                iconResId != 0 -> toolbar.setNavigationIcon(iconResId)
            }
        }
    }

    protected fun logE(msg: String) {
        Utils.logE(msg)
    }

    /**
     * Creates the dialog on the first call and then reuses it, showing it again only when it is
     * off screen, so repeated calls keep a single dialog.
     */
    protected open fun showProgress() {
        if (progressDialog == null) {
            progressDialog = DialogUtils.showProgressDialog(this, R.string.please_wait_dotted)
        } else if (progressDialog?.isShowing == false) {
            progressDialog?.show()
        }
    }

    /**
     * Leaves the field set, so the next showProgress reuses the same dialog.
     */
    protected open fun hideProgress() = progressDialog?.dismiss()

    protected fun getResColor(id: Int) = resources.getColor(id)

    /**
     * Replaces what the container holds, R.id.container by default. Animations apply only when
     * both are non-zero, so passing one alone does nothing; commitAllowingStateLoss lets the call
     * run after state is saved.
     */
    internal fun loadFragment(fragment: Fragment, @IdRes container: Int = R.id.container,
                              @AnimRes enterAnim: Int = 0, @AnimRes exitAnim: Int = 0) {
        supportFragmentManager.beginTransaction().apply {
            if (enterAnim != 0 && exitAnim != 0) {
                setCustomAnimations(enterAnim, exitAnim)
            }
            replace(container, fragment)
            commitAllowingStateLoss()
        }
    }

    fun hideKeyboard() = Utils.hideKeyboard(rootView)

    /**
     * Before onPostCreate finds tvToolbarTitle, the title goes to the activity, and onPostCreate
     * copies it later; after that it goes straight to the view.
     */
    override fun setTitle(title: CharSequence) {
        this.toolbarTitle = title.toString()
        if (tvToolbarTitle == null) {
            super.setTitle(title)
        } else {
            tvToolbarTitle?.text = title
        }
    }

    override fun setTitle(titleId: Int) {
        this.toolbarTitle = getString(titleId)

        if (tvToolbarTitle == null) {
            super.setTitle(titleId)
        } else {
            tvToolbarTitle?.setText(titleId)
        }
    }

    protected fun hideToolbarTitle() {
        tvToolbarTitle?.setVisibility(View.GONE)
    }

    protected fun showToolbarTitle() {
        tvToolbarTitle?.setVisibility(View.VISIBLE)
    }

    internal fun createOptionsMenu(menuId: Int) {
        this.menuId = menuId
        // Makes the system call onCreateOptionsMenu again, which reads the new menuId.
        invalidateOptionsMenu()
    }

    internal fun removeOptionsMenu() {
        this.menuId = 0
        invalidateOptionsMenu()
    }

    protected fun enableBackButton() {
        this.enableBack = true
    }

    protected fun setToolbarIcon(@DrawableRes iconResId: Int) {
        this.iconResId = iconResId
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        return if (menuId != 0) {
            menuInflater.inflate(menuId, menu)
            true
        } else {
            super.onCreateOptionsMenu(menu)
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Home is handled only when back is enabled; an icon set only through setToolbarIcon
        // passes its click to the superclass.
        return if (item.itemId == android.R.id.home && enableBack) {
            onBackPressed()
            true
        } else {
            super.onOptionsItemSelected(item)
        }
    }

    internal fun hasToolbar() = toolbar != null

    protected fun checkInternetConnection() = Utils.hasConnection(this)

    protected fun showShortToast(msg: String) = Utils.showShortToast(this, msg)

    protected fun showShortToast(@StringRes msgId: Int) = Utils.showShortToast(this, msgId)

    protected fun showLongToast(msg: String) = Utils.showLongToast(this, msg)

    protected fun showLongToast(@StringRes msgId: Int) = Utils.showLongToast(this, msgId)
}
