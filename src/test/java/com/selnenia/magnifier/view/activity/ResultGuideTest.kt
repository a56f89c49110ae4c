package com.selnenia.magnifier.view.activity

import android.app.ActivityManager
import android.app.AppOpsManager
import android.content.Intent
import android.content.pm.ShortcutInfo
import android.content.pm.ShortcutManager
import android.os.Looper
import android.os.Process
import android.provider.Settings
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.calendar.PrefsManager
import com.google.gson.JsonParser
import com.selnenia.magnifier.device.DeviceActivateGuideActivity
import com.ywdazhi.android.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAppTask
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class ResultGuideTest {
    private val app = RuntimeEnvironment.getApplication()
    private val prefs get() = PrefsManager.getInstance()

    private fun idle(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /**
     * A null title is still put as an extra, holding a null string.
     */
    private fun result(type: Int, history: Boolean, title: String? = null): ResultActivity {
        val intent = Intent(app, ResultActivity::class.java).putExtra("result_type", type)
            .putExtra("is_history", history).putExtra("result_title", title)
        return Robolectric.buildActivity(ResultActivity::class.java, intent).setup().get()
    }

    private fun ResultActivity.text(id: Int) = findViewById<TextView>(id).text.toString()

    /**
     * Times are stored as a JSON object keyed by the type as a string, with milliseconds as a
     * string value.
     */
    private fun storedTime(type: Int) =
        JsonParser.parseString(prefs.getString("result_activity_time")).asJsonObject.get("$type").asString.toLong()

    @Test
    fun eachTypeAsHistoryIsShownAndStored() {
        // Each entry is a name and a title regex split by one space, so neither part may contain a
        // space. Only type 2 shows the "120MB" title.
        val expected = mapOf(
            1 to "一键加速 运行速度已提升[23]\\d%", 2 to "垃圾清理 120MB", 3 to "病毒查杀 安全，已解决所有风险", 4 to "超级省电 已达到最佳状态",
            5 to "手机降温 成功降温15℃", 6 to "微信清理 已清理", 8 to "网络加速 [2-4]\\d%"
        )
        for ((type, spec) in expected) {
            val (name, title) = spec.split(" ")
            val a = result(type, true, "120MB")
            assertTrue(a.text(R.id.tv_result_four_title), Regex(title).matches(a.text(R.id.tv_result_four_title)))
            assertEquals(name, a.text(R.id.toolbar_close_title))
            assertEquals(View.VISIBLE, a.findViewById<View>(R.id.ll_result_four).visibility)
            val stored = JsonParser.parseString(prefs.getString("result_activity_data")).asJsonObject.getAsJsonObject("$type")
            assertEquals(a.text(R.id.tv_result_four_title), stored.get("title").asString)
            assertTrue(storedTime(type) > 0)
            // Shown again from what was stored, not as history.
            assertEquals(a.text(R.id.tv_result_four_title), result(type, false).text(R.id.tv_result_four_title))
        }
        val stored = result(5, false)
        stored.findViewById<View>(R.id.toolbar_close_iv).performClick()
        assertTrue(stored.isFinishing)
    }

    @Test
    fun aStoredResultIsShownWhenNotHistory() {
        prefs.putString("result_activity_data", """{"4":{"title":"满电","describe":"已省电","list":[]}}""")
        val a = result(4, false)
        assertEquals("满电", a.text(R.id.tv_result_four_title))
        assertEquals("已省电", a.text(R.id.tv_result_four_describe))
        // Showing a stored result writes no time. A missing key reads as "" here.
        assertEquals("", prefs.getString("result_activity_time"))
    }

    @Test
    fun aStoredTimeUnderTenMinutesIsKeptAndOneOverIsReplaced() {
        val now = System.currentTimeMillis()
        // Type 1 is 5 minutes old and type 4 is 11, one on each side of the ten-minute limit.
        prefs.putString("result_activity_time", """{"1":"${now - 5 * 60_000}","4":"${now - 11 * 60_000}"}""")
        result(1, true)
        assertEquals(now - 5 * 60_000, storedTime(1))
        result(4, true)
        assertTrue(storedTime(4) >= now)
        assertEquals(now - 5 * 60_000, storedTime(1))
    }

    @Test
    fun theGuideKeepsItsTypeAndATapCloses() {
        val plain = Robolectric.buildActivity(DeviceActivateGuideActivity::class.java).setup().get()
        // -1 when the guide is started without a type.
        assertEquals(-1, plain.type)
        plain.findViewById<View>(R.id.layout_guide_bg).performClick()
        assertTrue(plain.isFinishing)

        // The result page opens it with type 3 when usage access is missing.
        prefs.putString("result_activity_data", """{"6":{"title":"t","describe":"d","list":[{"type":1,"title":"一键加速"}]}}""")
        // MODE_IGNORED leaves usage access missing, so the row opens the settings screen first.
        shadowOf(app.getSystemService(AppOpsManager::class.java))
            .setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), app.packageName, AppOpsManager.MODE_IGNORED)
        val a = result(6, false)
        idle(100)
        val row = a.findViewById<RecyclerView>(R.id.rv_result).findViewHolderForAdapterPosition(0)!!.itemView
        assertEquals("一键加速", row.findViewById<TextView>(R.id.tv_title).text.toString())
        row.performClick()
        assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, shadowOf(app).nextStartedActivity.action)
        // The guide is started only after a delay, so 500 ms of clock time must pass.
        idle(500)
        val intent = shadowOf(app).nextStartedActivity
        val guide = Robolectric.buildActivity(DeviceActivateGuideActivity::class.java, intent).setup().get()
        assertEquals(3, guide.type)
    }

    @Test
    fun uninstallRunsItsStagesThenEndsTheTasks() {
        val sm = app.getSystemService(ShortcutManager::class.java)
        sm.addDynamicShortcuts(listOf(ShortcutInfo.Builder(app, "shortcut_scan").setShortLabel("scan")
            .setIntent(Intent(Intent.ACTION_VIEW)).build()))
        val task = ShadowAppTask.newInstance()
        shadowOf(app.getSystemService(ActivityManager::class.java)).setAppTasks(listOf(task))
        val a = Robolectric.buildActivity(UninstallAnimationActivity::class.java).setup().get()
        // The dynamic shortcuts are already gone once setup ends.
        assertTrue(sm.dynamicShortcuts.isEmpty())
        fun shown(id: Int) = a.findViewById<View>(id).visibility == View.VISIBLE
        idle(2000) // 6 s left
        assertTrue(shown(R.id.rl_two) && shown(R.id.iv_xinxi) && !shown(R.id.iv_renew_one) && !shown(R.id.rl_three))
        idle(2000) // 4 s left
        assertTrue(shown(R.id.rl_three) && shown(R.id.iv_xiezai) && !shown(R.id.iv_renew_two) && !shown(R.id.iv_canliu))
        idle(4000)
        assertTrue(shown(R.id.iv_canliu) && a.isFinishing)
        // Tasks are ended off the main thread, so the test polls for up to 5 s of wall time.
        val end = System.nanoTime() + 5_000_000_000
        while (!shadowOf(task).isFinishedAndRemoved && System.nanoTime() < end) Thread.sleep(5)
        assertTrue(shadowOf(task).isFinishedAndRemoved)
    }
}
