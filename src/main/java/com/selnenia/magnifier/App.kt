package com.selnenia.magnifier

import android.app.Application
import android.content.Context
import android.content.IntentFilter
import android.os.Build
import android.util.Log
import android.webkit.WebView
import app.calendar.core.AppLifecycleCallbacks
import app.net.RetrofitClient
import app.calendar.AppConfig
import app.calendar.CalendarConfigSubscriber
import app.calendar.core.util.Constants
import app.calendar.InstallTimeChecker
import app.calendar.OaidListener
import app.calendar.OutNetIpCallback
import app.calendar.PrefUtils
import app.calendar.ReceiverRegistry
import app.calendar.PrefsManager
import com.app.core.util.WhiteListRefresher
import com.bun.miitmdid.core.MdidSdkHelper
import com.selnenia.magnifier.provider.NotificationReceiver
import com.umeng.commonsdk.UMConfigure
import com.umeng.commonsdk.utils.UMUtils
import com.umeng.message.PushAgent
import h.r.PrefsInit
import h.v.AppUtils
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.io.BufferedReader
import java.io.File
import java.io.FileReader
import java.lang.reflect.Field
import java.lang.reflect.Method
import kit.toast.util.ToastUtils
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.internal.connection.RealCall

class App : Application() {

    private var count = 0
    private val DataBaseName = "antivirus.db"
    private val appLabel = "Application"

    companion object {
        var instance: App? = null
        lateinit var application: Application
    }

    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
    }

    override fun onCreate() {
        super.onCreate()
        application = this
        instance = this
        PrefsInit.init(this)

        val currentProcessName = getCurrentProcessName()
        // Work from here to the end of this block runs only in the main process, where the process
        // name read from /proc equals the package name. Other processes skip it.
        if (currentProcessName == packageName) {
            // A stored value of 0 means no install time has been saved yet. Only the first launch
            // writes it, so later launches keep the original value.
            if (PrefsManager.getInstance().getLong("sp_install_time") == 0L) {
                PrefsManager.getInstance()
                    .putLong("sp_install_time", System.currentTimeMillis())
            }
            AppConfig.setBaiduAppId(PrefsManager.getInstance().getString("baiduId"))
            ToastUtils.init(this)
            // On API 28 and later, each process that uses WebView needs its own data directory
            // suffix. The non-null assertion relies on the process name read above.
            if (Build.VERSION.SDK_INT >= 28) {
                WebView.setDataDirectorySuffix(currentProcessName!!)
            }
            Log.d("LHM_APP", "RELEASE")

            try {
                Class.forName("android.content.pm.PackageParser\$Package")
                    .getDeclaredConstructor(String::class.java).isAccessible = true
            } catch (e: Exception) {
                e.printStackTrace()
            }
            // Each reflective step is in its own try, so a missing class or field only logs a
            // stack trace and startup continues.
            try {
                val c = Class.forName("android.app.ActivityThread")
                val m: Method = c.getDeclaredMethod("currentActivityThread")
                m.isAccessible = true
                val currentActivityThread = m.invoke(null)
                val mHiddenApiWarningShown: Field =
                    c.getDeclaredField("mHiddenApiWarningShown")
                mHiddenApiWarningShown.isAccessible = true
                mHiddenApiWarningShown.setBoolean(currentActivityThread, true)
            } catch (e: Exception) {
                e.printStackTrace()
            }

            Log.d("LHM_APP", "add addAccount")
            val filter = IntentFilter()
            filter.addAction("ZSFDJ_MAIN_NOTIFICATION_ACTION")
            registerReceiver(
                NotificationReceiver.RemoteViewReceiver(), filter
            )
            NotificationReceiver.showNotification(this)
            // Network and SDK setup runs unless this is the first run and less than an hour has
            // passed since install. In that case the checker is started instead.
            if (!PrefUtils.getIsFirstTime() || InstallTimeChecker.isInstalledAnHour()) {
                startUpNetworkWork()
            } else {
                InstallTimeChecker.appContext = application
                InstallTimeChecker.start()
            }

            // An empty string means no installation time is stored yet, so the current millis are
            // saved as text.
            if (PrefUtils.getInstallationTime() == "") {
                val currentTime = System.currentTimeMillis().toString()
                PrefsManager.getInstance()
                    .putString(
                        "apk_installation_time",
                        currentTime
                    )
            }
            PrefsManager.getInstance()
                .getBoolean("uninstall", false)
            // Registered on every main-process launch, separately from the activity callbacks
            // registered by the toast library's init above.
            registerActivityLifecycleCallbacks(AppLifecycleCallbacks(this))
        }

        UMConfigure.setLogEnabled(true)
        // On the first run only the push agent setup and preInit happen. Otherwise
        // AppUtils.initAnalytics runs, on a background thread in the main process and inline in
        // other processes.
        if (PrefUtils.getIsFirstTime()) {
            PushAgent.setup(
                this,
                "YOUR_UMENG_APP_KEY",
                "YOUR_UMENG_MESSAGE_SECRET"
            )
            UMConfigure.preInit(
                this, "YOUR_UMENG_APP_KEY", "WDJ"
            )
        } else if (UMUtils.isMainProgress(this)) {
            Thread { AppUtils.initAnalytics(applicationContext) }.start()
        } else {
            AppUtils.initAnalytics(applicationContext)
        }
    }

    /**
     * The start-up network work: client IP lookup, OAID, white list, receivers and calendar config.
     * App.onCreate runs it on a later run or once an hour has passed since install; otherwise
     * InstallTimeChecker runs it when the hour is up.
     */
    fun startUpNetworkWork() {
        val url = AppConfig.clientIpUrl.toHttpUrl()
        val request: Request =
            Request.Builder().url(url).method("GET", null).build()
        val okHttpCall: RealCall =
            OkHttpClient().newCall(request) as RealCall

        okHttpCall.enqueue(OutNetIpCallback())
        val oaidListener = OaidListener(Constants::setOaid)
        run {
            // This value stays in the log if InitSdk throws, because the exception is
            // swallowed.
            var oaidRet = 1008612
            try {
                oaidRet = MdidSdkHelper.InitSdk(this, true, oaidListener)
            } catch (e: java.lang.Exception) {
            }
            Log.d(OaidListener::class.java.simpleName, "return value: $oaidRet")
        }

        WhiteListRefresher.refresh()

        ReceiverRegistry.registerReceivers(this)

        // retry(0) means a failed request is not retried.
        RetrofitClient.getApiService()
            .getCalendarConfig()
            .subscribeOn(Schedulers.io())
            .unsubscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .retry(0)
            .subscribe(CalendarConfigSubscriber())
    }

    /**
     * Returns an empty string, never null, when /proc/self/cmdline cannot be read. In that case
     * the result never equals packageName.
     */
    private fun getCurrentProcessName(): String? {
        var currentProcessName = ""
        try {
            val reader = BufferedReader(FileReader(File("/proc/self/cmdline")))
            currentProcessName =
                reader.use { it.readLine().trim { c -> c <= ' ' } }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return currentProcessName
    }

}
