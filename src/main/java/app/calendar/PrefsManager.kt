package app.calendar

import android.content.Context
import android.content.SharedPreferences

/**
 * The app's one SharedPreferences store. h.r.PrefsInit.init(application) hands it its context
 * before any getInstance() call.
 */
class PrefsManager private constructor() {

    /**
     * Looked up on every access, so appContext must be set before the first read or write, or this
     * throws.
     */
    private val prefs: SharedPreferences
        get() = appContext!!.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE)

    /** "" when the key was never stored. */
    fun getString(key: String): String = prefs.getString(key, "") ?: ""

    /** null when the key was never stored. */
    fun getStringOrNull(key: String): String? = prefs.getString(key, null)

    fun getBoolean(key: String, defValue: Boolean): Boolean = prefs.getBoolean(key, defValue)

    /** 0 when the key was never stored. */
    fun getLong(key: String): Long = prefs.getLong(key, 0L)

    /**
     * A null value removes the key.
     */
    fun putString(key: String, value: String?) {
        // apply() writes to disk in the background; a read right after already sees the new value.
        prefs.edit().putString(key, value).apply()
    }

    fun putBoolean(key: String, value: Boolean) {
        prefs.edit().putBoolean(key, value).apply()
    }

    fun putLong(key: String, value: Long) {
        prefs.edit().putLong(key, value).apply()
    }

    companion object {
        private const val FILE_NAME = "app_prefs"
        private val instance = PrefsManager()

        /** Application context, set by h.r.PrefsInit.init. */
        @JvmStatic
        var appContext: Context? = null

        @JvmStatic
        fun getInstance(): PrefsManager = instance
    }
}
