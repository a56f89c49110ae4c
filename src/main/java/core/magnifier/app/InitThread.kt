package core.magnifier.app

import android.app.Application
import app.calendar.PrefsManager
import core.magnifier.app.util.DeviceIds

/**
 * Started once storage (or the activation request's permissions) is granted: reads the device ids
 * and stores them.
 */
class InitThread(private val app: Application) : Thread() {
    override fun run() {
        // ANDROID_ID can be null, so an empty string is stored in its place.
        PrefsManager.getInstance().putString("open_udid", DeviceIds.getOpenUdid(app) ?: "")
        PrefsManager.getInstance().putString("imei", DeviceIds.getImei(app))
        PrefsManager.getInstance().putString("meid", DeviceIds.getMeid(app))
    }
}
