package app.calendar

import com.app.core.util.DjidUtils

/**
 * Named reads of the preferences store.
 */
object PrefUtils {
    /** true until MainActivity clears "is_first_time". */
    @JvmStatic
    fun getIsFirstTime(): Boolean = PrefsManager.getInstance().getBoolean("is_first_time", true)

    /** "" until App stores the install time. */
    @JvmStatic
    fun getInstallationTime(): String = PrefsManager.getInstance().getString("apk_installation_time")

    @JvmStatic
    fun getDjid(): String = DjidUtils.getDjid()
}
