package app.calendar

import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import com.selnenia.magnifier.broadcastreceiver.AppChargeReceiver
import com.selnenia.magnifier.broadcastreceiver.AppInstallReceiver
import com.selnenia.magnifier.broadcastreceiver.LockScreenReceiver

/**
 * Registers the app's runtime receivers: package changes, power connection and screen on/off.
 */
object ReceiverRegistry {
    /**
     * Call once. Each call registers new receiver instances, so a second call delivers every
     * broadcast twice.
     */
    fun registerReceivers(app: Context) {
        val installFilter = IntentFilter()
        installFilter.addAction(Intent.ACTION_PACKAGE_ADDED)
        installFilter.addAction(Intent.ACTION_PACKAGE_REMOVED)
        installFilter.addAction(Intent.ACTION_PACKAGE_REPLACED)
        // Package broadcasts carry the package as a package: URI, so without this scheme the
        // filter matches none of them.
        installFilter.addDataScheme("package")
        app.registerReceiver(AppInstallReceiver(), installFilter)

        val chargeFilter = IntentFilter()
        chargeFilter.addAction(Intent.ACTION_POWER_CONNECTED)
        chargeFilter.addAction(Intent.ACTION_POWER_DISCONNECTED)
        app.registerReceiver(AppChargeReceiver(), chargeFilter)

        // Screen on/off are only delivered to receivers registered at runtime, not to ones
        // declared in the manifest.
        val screenFilter = IntentFilter()
        screenFilter.addAction(Intent.ACTION_SCREEN_ON)
        screenFilter.addAction(Intent.ACTION_SCREEN_OFF)
        app.registerReceiver(LockScreenReceiver(), screenFilter)
    }
}
