package no.lanvalia.android.data.prefs

/**
 * Manage all saved preferences used in the app
 */
interface PrefsManager {
    /**
     * Save data to {@link SharedPreferences}
     *
     * @param obj data object
     * @param key the key for the saved data
     */
    fun <T> save(obj: T, key: String)

    /**
     * Loads data from {@link SharedPreferences}
     *
     * @param key indicates which saved value you want to load
     * @param cls the class of the object which you want to load
     *
     * @return returns the data object if acquired otherwise null
     */
    fun <T> load(key: String, cls: Class<*> = String::class.java): T?

    /**
     * Remove a saved preference in {@link SharedPreferences}
     *
     * @param key indicates which saved value you want to remove
     */
    fun remove(key: String)
}
