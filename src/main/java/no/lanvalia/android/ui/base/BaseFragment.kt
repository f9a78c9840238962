/*
 * Base for fragments hosted in a BaseActivity: it keeps a typed reference to the host and forwards
 * title, menu and fragment-swap calls to it, so toolbar state lives in the activity. Its progress
 * dialog is its own, apart from the activity's. onAttach must run before onCreate or any
 * forwarding call, since it sets the activity field.
 */
package no.lanvalia.android.ui.base

import android.app.Activity
import android.app.AlertDialog
import android.os.Bundle
import android.support.annotation.AnimRes
import android.support.annotation.IdRes
import android.support.annotation.StringRes
import android.support.v4.app.Fragment
import android.view.View
import no.lanvalia.android.R
import no.lanvalia.android.utils.DialogUtils
import no.lanvalia.android.utils.Utils

open class BaseFragment : Fragment() {
    protected lateinit var activity: BaseActivity

    private val rootView: View? get() = view
    private var progressDialog: AlertDialog? = null

    override fun onAttach(activity: Activity?) {
        super.onAttach(activity)
        // Throws ClassCastException when the host is not a BaseActivity.
        this.activity = activity as BaseActivity
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // hasToolbar turns true only after the activity's onPostCreate finds a toolbar, so a
        // fragment created before then does not join the options menu.
        if (activity.hasToolbar()) {
            setHasOptionsMenu(true) //lets this fragment take part in the options menu
        }
    }

    /**
     * rootView is the fragment's view, so this returns null before onCreateView and after
     * onDestroyView.
     */
    protected fun findViewById(id: Int) = rootView?.findViewById<View>(id)

    protected fun getResColor(id: Int) = resources.getColor(id)

    protected fun hideKeyboard() {
        rootView?.let { Utils.hideKeyboard(it) }
    }

    protected fun logE(msg: String) = Utils.logE(msg)

    protected fun loadFragment(fragment: Fragment, @IdRes container: Int = R.id.container,
                              @AnimRes enterAnim: Int = 0, @AnimRes exitAnim: Int = 0) {
        // The container id is looked up in the activity's layout, not in this fragment's view.
        activity.loadFragment(fragment, container, enterAnim, exitAnim)
    }

    protected fun showProgress() {
        if (progressDialog == null) {
            // Uses the activity as context; it is created once and then reused, as in
            // BaseActivity.
            progressDialog = DialogUtils.showProgressDialog(activity, R.string.please_wait_dotted)
        } else if (progressDialog?.isShowing == false) {
            progressDialog?.show()
        }
    }

    protected fun hideProgress() = progressDialog?.dismiss()

    protected fun setTitle(title: CharSequence) = activity.setTitle(title)

    protected fun setTitle(titleId: Int) = activity.setTitle(titleId)

    /**
     * Writes the activity's single menuId, so the activity and all its fragments share one menu.
     */
    protected fun createOptionsMenu(menuId: Int) = activity.createOptionsMenu(menuId)

    protected fun removeOptionsMenu() = activity.removeOptionsMenu()

    protected fun checkInternetConnection() = Utils.hasConnection(activity)

    protected fun showShortToast(msg: String) = Utils.showShortToast(activity, msg)

    protected fun showShortToast(@StringRes msgId: Int) = Utils.showShortToast(activity, msgId)

    protected fun showLongToast(msg: String) = Utils.showLongToast(activity, msg)

    protected fun showLongToast(@StringRes msgId: Int) = Utils.showLongToast(activity, msgId)
}
