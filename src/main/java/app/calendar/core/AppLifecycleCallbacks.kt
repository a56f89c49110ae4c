package app.calendar.core

import android.app.Activity
import android.app.Application
import android.os.Bundle

/**
 * Activity lifecycle callbacks App registers in the main process; it takes no action on any of
 * them.
 */
class AppLifecycleCallbacks(private val app: Application) : Application.ActivityLifecycleCallbacks {
    /**
     * Every callback is empty. Work added to any of them runs for each activity of the main
     * process.
     */
    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}

    override fun onActivityStarted(activity: Activity) {}

    override fun onActivityResumed(activity: Activity) {}

    override fun onActivityPaused(activity: Activity) {}

    override fun onActivityStopped(activity: Activity) {}

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}

    override fun onActivityDestroyed(activity: Activity) {}
}
