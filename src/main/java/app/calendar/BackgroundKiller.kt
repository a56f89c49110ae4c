package app.calendar

import android.app.ActivityManager
import android.content.Context

/**
 * Asks the system to kill the background processes of every installed user app but this one;
 * the system leaves alone any app that is in the foreground.
 */
class BackgroundKiller(private val params: MemoryScanParams) : Thread() {

    override fun run() {
        // Each package is asked for in turn. killBackgroundProcesses needs the
        // KILL_BACKGROUND_PROCESSES permission.
        val am = params.context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        for (info in installedUserApps(params.context)) {
            am.killBackgroundProcesses(info.packageName)
        }
    }
}
