package app.calendar

import android.content.Context
import android.os.Handler

/**
 * What an app scan or a clean-up thread works with: the context to reach the system services
 * through, and the handler that takes the scan's result (none for a clean-up).
 */
class MemoryScanParams(val context: Context, val handler: Handler? = null) {

    /**
     * Told, on the main thread, how many apps the scan has counted so far.
     */
    fun interface ProgressCallback {
        /**
         * count is the number of apps loaded so far, reported after each one.
         */
        fun onProgress(count: Int)
    }
}
