package app.calendar.core.util

import android.app.Activity

/**
 * Keeps the activities that are alive, in creation order.
 */
class ActivityStackManager private constructor() {
    /**
     * Holds strong references, so an activity that is not removed when it is destroyed stays in
     * memory.
     */
    private val activities = mutableListOf<Activity>()

    fun addActivity(activity: Activity) {
        activities.add(activity)
    }

    fun removeActivity(activity: Activity) {
        activities.remove(activity)
    }

    companion object {
        private val instance = ActivityStackManager()

        @JvmStatic
        fun getInstance(): ActivityStackManager = instance
    }
}
