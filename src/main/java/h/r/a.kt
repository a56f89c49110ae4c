package h.r

import android.content.Context
import app.calendar.PrefsManager

/**
 * App start hook: hands the preferences store the application context.
 */
object a {
    @JvmStatic
    fun f(context: Context) {
        PrefsManager.appContext = context.applicationContext
    }
}
