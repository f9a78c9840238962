/*
 * Gives the app's dialogs a common base: no title bar, full width, a layout that may carry a
 * toolbar with a title view and a close button, an inline progress overlay and toast shortcuts.
 * setContentView(layoutResId) must run first, because it finds the views that setTitle,
 * setCancelable, showProgress and hideKeyboard use; until then those calls leave the views alone.
 * Showing progress blocks cancelling, and hiding it allows cancelling again.
 */
package no.lanvalia.android.ui.base

import android.content.Context
import android.support.annotation.LayoutRes
import android.support.annotation.StringRes
import android.support.v7.app.AppCompatDialog
import android.support.v7.widget.Toolbar
import android.view.LayoutInflater
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.TextView
import no.lanvalia.android.R
import no.lanvalia.android.utils.Utils

open class BaseDialog(context: Context) : AppCompatDialog(context) {
    private var rootView: FrameLayout? = null
    private var tvDialogTitle: TextView? = null
    private var ibClose: ImageButton? = null
    private var progressView: View? = null

    init {
        // A window feature must be requested before content is added, so it is done at
        // construction.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
    }

    override fun setContentView(@LayoutRes layoutResId: Int) {
        super.setContentView(layoutResId)

        rootView = findViewById(android.R.id.content)
        // The title view and close button are looked up only when the layout has R.id.toolbar;
        // otherwise they stay null.
        findViewById<Toolbar>(R.id.toolbar)?.let {
            tvDialogTitle = findViewById(R.id.tvDialogTitle)
            ibClose = findViewById(R.id.ibClose)

            // Goes through the overridden dismiss, so the keyboard is hidden first.
            ibClose?.setOnClickListener { dismiss() }
        }
    }

    override fun setTitle(title: CharSequence?) {
        // Writes only to the custom view; without one the title is dropped, because
        // FEATURE_NO_TITLE hides the built-in one.
        tvDialogTitle?.text = title
    }

    override fun setTitle(titleId: Int) {
        setTitle(getString(titleId))
    }

    override fun setCancelable(flag: Boolean) {
        super.setCancelable(flag)
        // The close button is visible only while the dialog can be cancelled.
        ibClose?.setVisibility(if (flag) View.VISIBLE else View.GONE)
    }

    protected fun logE(msg: String) = Utils.logE(msg)

    protected fun getString(@StringRes strId: Int) = context.getString(strId)

    protected fun showProgress() {
        // Resets visibility and the cancelable flag first. The overlay is inflated once, added to
        // the root frame and reused on later calls.
        hideProgress()

        if (rootView != null && progressView == null) {
            progressView = (context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater)
                    .inflate(R.layout.view_dialog_progress, null)
            rootView?.addView(progressView)
        }

        progressView?.visibility = View.VISIBLE
        // super skips this class's setCancelable, so the close button keeps its visibility.
        super.setCancelable(false)
    }

    protected fun hideProgress() {
        progressView?.visibility = View.GONE
        // Always makes the dialog cancelable again, whatever setCancelable set before.
        super.setCancelable(true)
    }

    override fun dismiss() {
        hideKeyboard()
        super.dismiss()
    }

    protected fun hideKeyboard() {
        rootView?.let { Utils.hideKeyboard(it) }
    }

    override fun show() {
        super.show()

        // Copies the current attributes so only the width changes, and applies them after the
        // dialog is shown.
        val params = WindowManager.LayoutParams()
        params.copyFrom(window?.attributes)
        params.width = WindowManager.LayoutParams.MATCH_PARENT
        window?.attributes = params
    }

    protected fun checkInternetConnection() = Utils.hasConnection(context)

    protected fun showShortToast(msg: String) = Utils.showShortToast(context, msg)

    protected fun showShortToast(@StringRes msgId: Int) = Utils.showShortToast(context, msgId)

    protected fun showLongToast(msg: String) = Utils.showLongToast(context, msg)

    protected fun showLongToast(@StringRes msgId: Int) = Utils.showLongToast(context, msgId)
}
