package app.calendar

import android.content.Context
import android.content.pm.ApplicationInfo
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import com.selnenia.magnifier.bean.AppBean
import java.io.File
import java.util.ArrayList

/**
 * The installed apps a user put on the phone: system apps and this app left out.
 */
internal fun installedUserApps(context: Context): List<ApplicationInfo> =
    context.packageManager.getInstalledApplications(0).filter {
        it.flags and ApplicationInfo.FLAG_SYSTEM == 0 && it.packageName != context.packageName
    }

/**
 * Loads the installed user apps into AppBeans (memSize is the size of the app's APK file),
 * reports the count so far on the main thread, then sends params.handler message 0 whose Bundle
 * holds the list under "用户应用" and the total size under "user_apps_mem".
 */
class AppUsageLoader(
    private val params: MemoryScanParams,
    private val callback: MemoryScanParams.ProgressCallback
) : Thread() {

    /**
     * run() executes on this loader's own thread, so progress is posted to the main thread through
     * this handler.
     */
    private val mainHandler = Handler(Looper.getMainLooper())

    override fun run() {
        val pm = params.context.packageManager
        val apps = ArrayList<AppBean>()
        var totalMem = 0L
        for (info in installedUserApps(params.context)) {
            // The length of the APK file, not the app's running memory. An app without a source
            // path counts as 0.
            val memSize = info.sourceDir?.let { File(it).length() } ?: 0L
            apps.add(AppBean(
                name = info.loadLabel(pm).toString(),
                packageName = info.packageName,
                memSize = memSize,
                isCheck = false,
                icon = info.loadIcon(pm)
            ))
            totalMem += memSize
            // Copied into a local first, so each posted report carries the count at that moment
            // rather than the final size.
            val count = apps.size
            mainHandler.post { callback.onProgress(count) }
        }
        // Without a handler, the list is built and its progress reported, but the result is never
        // delivered.
        val handler = params.handler ?: return
        val msg = Message.obtain(handler, 0)
        msg.data = Bundle().apply {
            putSerializable("用户应用", apps)
            putLong("user_apps_mem", totalMem)
        }
        handler.sendMessage(msg)
    }
}
