package app.calendar

import android.content.Context
import com.selnenia.magnifier.App
import java.util.Timer
import java.util.TimerTask

/**
 * On a first run inside the first hour after install App skips its start-up network work and
 * starts this checker instead; its timer does that work once the hour since "sp_install_time" is
 * up. MainActivity cancels the timer when the user agrees, since its own init does the same work.
 */
object InstallTimeChecker {
    private const val HOUR_MILLIS = 60 * 60 * 1000L

    var appContext: Context? = null

    var timer: Timer? = null

    fun isInstalledAnHour(): Boolean =
        System.currentTimeMillis() - PrefsManager.getInstance().getLong("sp_install_time") >= HOUR_MILLIS

    fun start() {
        // The time left in the hour. Installed 20 minutes ago gives 40 minutes. An overdue or
        // never-stored install time (read as 0) runs at once.
        val delay = HOUR_MILLIS - (System.currentTimeMillis() - PrefsManager.getInstance().getLong("sp_install_time"))
        val newTimer = Timer("InstallTimeChecker", true)
        timer = newTimer
        newTimer.schedule(object : TimerTask() {
            override fun run() {
                newTimer.cancel()
                // Clears the field only when no later start() has replaced this timer.
                if (timer === newTimer) {
                    timer = null
                }
                (appContext as App).startUpNetworkWork()
            }
        }, delay.coerceAtLeast(0L))
    }
}
