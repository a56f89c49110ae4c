package app.calendar

import android.text.TextUtils
import com.google.gson.Gson
import com.selnenia.magnifier.bean.StartRet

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

    /** The app id of the stored start response ("start_response_data"), else the default one. */
    @JvmStatic
    fun getAppId(): String? {
        // A stored but empty string counts as never stored and also falls back to the default.
        val stored = PrefsManager.getInstance().getStringOrNull("start_response_data")
        if (!TextUtils.isEmpty(stored)) {
            // A stored record without app_id gives null here, not the default.
            return Gson().fromJson(stored, StartRet::class.java).appId
        }
        return "YOUR_APP_ID"
    }
}
