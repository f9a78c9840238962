/*
 * Shows the API-key login form and hands submission back to LoginActivity, which reads the typed
 * key through apiKey and passes it to the view model.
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

class ApiLoginFragment : LoginFragment() {
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_api_key_login, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val activity = activity as LoginActivity
        // Pressing Done on the key field runs the same login path as the activity's button, and
        // every editor action returns true, so it counts as consumed.
        activity.findViewById<EditText>(R.id.etApi).setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(textView: TextView, actionId: Int, event: KeyEvent?): Boolean {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    activity.login(textView)
                }
                return true
            }
        })
    }

    internal val apiKey: String
        get() {
            // Needs the fragment's view; before onCreateView or after the view is destroyed the !!
            // throws.
            val etApi = view!!.findViewById<EditText>(R.id.etApi)
            return etApi.text.toString()
        }
}
