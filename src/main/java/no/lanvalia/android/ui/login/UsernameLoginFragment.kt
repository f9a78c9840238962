/*
 * Shows the username and password form; LoginActivity reads both fields through username and
 * password while this form is visible.
 */
package no.lanvalia.android.ui.login

import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView

import no.lanvalia.android.R

class UsernameLoginFragment : LoginFragment() {
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_username_login, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val activity = activity as LoginActivity
        // Only the password field submits on Done, so finishing the username field does not start
        // a login; every editor action returns true as consumed.
        activity.findViewById<EditText>(R.id.etPassword).setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(textView: TextView, actionId: Int, event: KeyEvent?): Boolean {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    activity.login(textView)
                }
                return true
            }
        })
    }

    internal val username: String
        get() {
            // Both getters read the current field text and need the fragment's view; with no view
            // the !! throws.
            val etUsername = view!!.findViewById<EditText>(R.id.etUsername)
            return etUsername.text.toString()
        }

    internal val password: String
        get() {
            val etPassword = view!!.findViewById<EditText>(R.id.etPassword)
            return etPassword.text.toString()
        }
}
