/*
 * Gathers the app's shared constants in one object: the log tag, the preferences file name and its
 * keys, keys for passing event data, API connection settings, a request code and a files directory
 * path.
 */
package no.lanvalia.android.utils

object Const {
    const val LOG_TAG = "BABO"
    const val PREFS_NAME = "babo"
    const val KEY_LANGUAGE = "language"
    const val KEY_ACTIVE_USER = "active_user"

    const val KEY_IS_SOLD_SCREEN = "is_sold_screen"

    const val KEY_EVENT = "event"
    const val KEY_EVENT_DETAILS = "event_details"

    const val KEY_ATTENDEES = "attendees"

    const val END_POINT = "https://events.example/wp-json/" // Enter your api endpoint
    const val API_KEY = "YOUR_API_KEY" // Enter your api key

    const val REQ_SCAN = 1


    const val APP_FILES_DIR = "/.babo"

}
