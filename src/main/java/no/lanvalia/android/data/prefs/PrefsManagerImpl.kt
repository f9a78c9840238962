/*
 * Keeps values as strings in a private SharedPreferences file: Strings are stored as they are and
 * other objects as Gson JSON, while load decodes according to the class it is given. Writes go
 * through apply, so they are queued rather than awaited.
 */
package no.lanvalia.android.data.prefs

import android.content.Context
import android.util.Log
import com.google.gson.Gson
import java.lang.reflect.Type

class PrefsManagerImpl constructor(context: Context) : PrefsManager {
    companion object {
        private const val TAG = "PrefsManager"
    }

    private val prefs = context.getSharedPreferences("babo", Context.MODE_PRIVATE)

    /*
     * PUBLIC
     */
    override fun <T> save(obj: T, key: String) {
        val editor = prefs.edit()

        val json = when (obj) {
            is String -> obj
            else -> Gson().toJson(obj)
        }

        editor.putString(key, json).apply()

        Log.e(TAG, "Data saved with key: $key")
    }

    @Suppress("UNCHECKED_CAST")
    override fun <T> load(key: String, cls: Class<*>): T? {
        val s = prefs.getString(key, "")

        Log.e(TAG, "Data loaded with key: $key")

        val obj = when (cls) {
            // A missing key reads as the empty default, so a String load returns "" rather than
            // null, while other classes get null.
            String::class.java -> s
            else -> when {
                s.isEmpty() -> null
                else -> Gson().fromJson<Any>(s, cls as Type)
            }
        }

        return obj as T?
    }

    override fun remove(key: String) {
        val editor = prefs.edit()
        editor.remove(key).apply()

        Log.e(TAG, "Data removed with key: $key")
    }
}
