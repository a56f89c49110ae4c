package com.selnenia.magnifier

import android.Manifest
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.os.Looper
import android.os.Process
import android.provider.Settings
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.KeyEvent
import android.view.View
import android.widget.TextView
import app.calendar.AppConfig
import app.calendar.InstallTimeChecker
import app.calendar.PrefUtils
import app.calendar.PrefsManager
import app.calendar.SubjectHolder
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.gson.Gson
import com.selnenia.magnifier.bean.AgreeBean
import com.selnenia.magnifier.bean.StartRet
import com.selnenia.magnifier.view.MainActivity
import com.selnenia.magnifier.view.activity.SplashActivity
import com.selnenia.magnifier.view.activity.SurfaceCameraActivity
import com.selnenia.magnifier.view.activity.WebViewActivity
import com.selnenia.magnifier.view.fragment.AlmanacFragment
import com.ywdazhi.android.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowProcess
import org.robolectric.shadows.ShadowToast
import stub.server.ApiServer
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class AppStartTest {
    private val app = RuntimeEnvironment.getApplication() as App
    private val prefs get() = PrefsManager.getInstance()

    @Before
    fun setUp() {
        ApiServer.startForTests()
        ApiServer.reset()
        // Values the network work sets are reset, so each test sees only its own result.
        AppConfig.outNetIp = "0.0.0.0"
        AppConfig.restDates.clear()
    }

    private fun waitFor(cond: () -> Boolean) {
        // 20 seconds in nanoseconds; nanoTime does not move with wall-clock changes.
        val end = System.nanoTime() + 20_000_000_000
        while (!cond()) {
            check(System.nanoTime() < end) { "timed out" }
            // The real sleep lets background threads and the server run; idle then runs what they
            // posted to the main looper.
            Thread.sleep(10)
            shadowOf(Looper.getMainLooper()).idle()
        }
    }

    private fun filters(): List<IntentFilter> = shadowOf(app).registeredReceivers.map { it.intentFilter }
    private fun has(action: String) = filters().any { it.hasAction(action) }
    private fun sent(prefix: String) = ApiServer.requests().any { it.startsWith(prefix) }
    private fun networkWorkDone() = sent("POST /dj-tools-api/app/set/up") &&
        AppConfig.outNetIp.contains("127.0.0.1") && AppConfig.restDates.isNotEmpty() &&
        has(Intent.ACTION_POWER_CONNECTED) && has(Intent.ACTION_SCREEN_OFF) &&
        filters().any { it.hasAction(Intent.ACTION_PACKAGE_ADDED) && it.hasDataScheme("package") }

    private fun main(firstRun: Boolean = false): MainActivity {
        // Setting the flag false skips the agreement dialog; leaving prefs untouched takes the
        // first-run path that shows it.
        if (!firstRun) prefs.putBoolean("is_first_time", false)
        return Robolectric.buildActivity(MainActivity::class.java).setup().get()
    }

    @Test
    fun firstRunInsideTheHourStoresInstallTimesAndStartsTheTimer() {
        // Robolectric runs App.onCreate before each test with empty prefs, so this sees a first
        // run inside the hour.
        assertTrue(prefs.getLong("sp_install_time") > 0)
        assertTrue(PrefUtils.getInstallationTime().isNotEmpty())
        assertTrue(has("ZSFDJ_MAIN_NOTIFICATION_ACTION"))
        assertNotNull(InstallTimeChecker.timer)
        assertFalse(has(Intent.ACTION_POWER_CONNECTED))
    }

    @Test
    fun laterRunDoesTheNetworkWork() {
        prefs.putBoolean("is_first_time", false)
        InstallTimeChecker.timer = null
        // onCreate runs again, now with the first-run flag false.
        app.onCreate()
        assertNull(InstallTimeChecker.timer)
        waitFor { networkWorkDone() }
    }

    @Test
    fun firstRunAfterTheHourDoesTheNetworkWorkAtOnce() {
        // Two hours ago, past the one-hour limit.
        prefs.putLong("sp_install_time", System.currentTimeMillis() - 2 * 3_600_000L)
        InstallTimeChecker.timer = null
        app.onCreate()
        assertNull(InstallTimeChecker.timer)
        waitFor { networkWorkDone() }
    }

    @Test
    fun timerDoesTheNetworkWorkWhenTheHourIsUp() {
        // Half a second short of the hour, so the timer fires well inside the 20-second wait.
        prefs.putLong("sp_install_time", System.currentTimeMillis() - 3_600_000L + 500)
        InstallTimeChecker.start()
        assertFalse(has(Intent.ACTION_POWER_CONNECTED))
        waitFor { networkWorkDone() }
        assertNull(InstallTimeChecker.timer)
    }

    @Test
    fun splashOpensMainAfterOneAndAHalfSeconds() {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        // Nothing has started at 1400 ms; 100 ms more reaches the 1500 ms delay.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1400))
        assertNull(shadowOf(splash).peekNextStartedActivity())
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        assertEquals(MainActivity::class.java.name, shadowOf(splash).nextStartedActivity.component!!.className)
        assertTrue(splash.isFinishing)
    }

    @Test
    fun agreementLinksThenApproveRunsTheInit() {
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "a1b2")
        val main = main(firstRun = true)
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        val title = dialog.findViewById<TextView>(R.id.tv_permission_title)
        val spans = (title.text as Spanned).getSpans(0, title.text.length, ClickableSpan::class.java)
        // Two links in the title, and each must open WebViewActivity.
        assertEquals(2, spans.size)
        for (span in spans) {
            span.onClick(title)
            val intent = shadowOf(main).nextStartedActivity
            assertEquals(WebViewActivity::class.java.name, intent.component!!.className)
        }
        dialog.findViewById<View>(R.id.layout_approve).performClick()
        assertFalse(dialog.isShowing)
        assertFalse(PrefUtils.getIsFirstTime())
        assertNull(InstallTimeChecker.timer)
        var published: Any? = null
        // Subscribing and disposing at once sets published only if the subject replays its latest
        // item.
        SubjectHolder.subject.subscribe { published = it }.dispose()
        assertTrue((published as AgreeBean).agree)
        waitFor {
            prefs.getString("start_response_data").isNotEmpty() &&
                AppConfig.outNetIp.contains("127.0.0.1") && AppConfig.restDates.isNotEmpty()
        }
        assertEquals("10001", Gson().fromJson(prefs.getString("start_response_data"), StartRet::class.java).appId)
        assertTrue(ApiServer.requests().any {
            it.startsWith("GET /dj-tools-api/app/config?") && "appId=YOUR_APP_ID" in it && "pkgName=com.ywdazhi.android" in it
        })
    }

    @Test
    fun declineThenApprove() {
        main(firstRun = true)
        val first = ShadowDialog.getLatestDialog()
        // Declining shows a second dialog over the first; both stay showing until approve closes
        // both.
        first.findViewById<View>(R.id.tv_premission_cancle).performClick()
        val second = ShadowDialog.getLatestDialog()
        assertTrue(first !== second && first.isShowing && second.isShowing)
        second.findViewById<View>(R.id.tv_approve).performClick()
        assertFalse(first.isShowing || second.isShowing)
        assertFalse(PrefUtils.getIsFirstTime())
    }

    @Test
    fun declineThenExitEndsTheProcess() {
        main(firstRun = true)
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_premission_cancle).performClick()
        // This second cancel belongs to the second dialog; it ends the process and leaves the
        // first-run flag set.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_premission_cancle).performClick()
        assertTrue(ShadowProcess.wasKilled(Process.myPid()))
        assertTrue(PrefUtils.getIsFirstTime())
    }

    @Test
    fun laterRunShowsNoDialog() {
        main()
        assertNull(ShadowDialog.getLatestDialog())
    }

    @Test
    fun bottomNavigationHostsThreePages() {
        val main = main()
        val nav = main.findViewById<BottomNavigationView>(R.id.bottom_navigation)
        assertEquals(3, nav.menu.size())
        assertEquals(R.id.fragment_page_1_id, main.navController!!.currentDestination!!.id)
        nav.selectedItemId = R.id.fragment_page_3_id
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(R.id.fragment_page_3_id, main.navController!!.currentDestination!!.id)
        val host = main.supportFragmentManager.findFragmentById(R.id.nav_host_fragment)!!
        assertTrue(host.childFragmentManager.primaryNavigationFragment is AlmanacFragment)
        // Opening page 3 stores a time; switching to page 2 must leave it unchanged.
        val stored = prefs.getLong("chaping_yyn_time")
        assertTrue(stored > 0)
        nav.selectedItemId = R.id.fragment_page_2_id
        assertEquals(R.id.fragment_page_2_id, main.navController!!.currentDestination!!.id)
        assertEquals(stored, prefs.getLong("chaping_yyn_time"))
    }

    @Test
    fun backTwiceMovesTheTaskToBack() {
        val main = main()
        // The same event is sent twice: the first only toasts, the second moves the task back.
        val down = KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)
        assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, down))
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast())
        assertFalse(shadowOf(main).isTaskMovedToBack)
        main.onKeyDown(KeyEvent.KEYCODE_BACK, down)
        assertTrue(shadowOf(main).isTaskMovedToBack)
    }

    @Test
    fun permissionResults() {
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "c3d4")
        val main = main()
        val granted = intArrayOf(PackageManager.PERMISSION_GRANTED)
        // Code 99 with phone state alone starts nothing; with camera it opens the camera screen,
        // and so does 88.
        main.onRequestPermissionsResult(99, arrayOf(Manifest.permission.READ_PHONE_STATE), granted)
        assertNull(shadowOf(main).nextStartedActivity)
        main.onRequestPermissionsResult(99, arrayOf(Manifest.permission.CAMERA), granted)
        assertEquals(SurfaceCameraActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
        main.onRequestPermissionsResult(88, arrayOf(Manifest.permission.CAMERA), granted)
        assertEquals(SurfaceCameraActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
        // Code 1 with storage stores the device ids, open_udid taken from ANDROID_ID.
        main.onRequestPermissionsResult(1, arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), granted)
        waitFor { prefs.getString("open_udid") == "c3d4" }
        // Code 999 activates the device; the server keys it by appId and udid, and the id it hands
        // out must be the stored dj_id.
        main.onRequestPermissionsResult(999, arrayOf(Manifest.permission.READ_PHONE_STATE), granted)
        waitFor { prefs.getString("dj_id").isNotEmpty() }
        assertEquals(prefs.getString("dj_id"), ApiServer.devices().entries.single { it.key.startsWith("YOUR_APP_ID|c3d4|") }.value)
    }
}
