package com.app.core.util

import app.calendar.PrefsManager

/**
 * The device id the server gave this install, stored under "dj_id"; "" when none is known.
 */
object DjidUtils {
    /**
     * DefaultResponseObserver writes this key; getDjid reads it.
     */
    const val KEY_DJ_ID = "dj_id"

    @JvmStatic
    fun getDjid(): String = PrefsManager.getInstance().getString(KEY_DJ_ID)
}
