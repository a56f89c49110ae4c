package h.r

import android.content.Context
import app.calendar.PrefsManager

/**
 * App start hook: hands the preferences store the application context.
 */
object PrefsInit {
    @JvmStatic
    fun init(context: Context) {
        // The application context is kept, so a passed activity is never held by the store.
        PrefsManager.appContext = context.applicationContext
    }
}
