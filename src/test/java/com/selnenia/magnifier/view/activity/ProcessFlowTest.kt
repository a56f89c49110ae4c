package com.selnenia.magnifier.view.activity

import android.app.Activity
import android.app.ActivityManager
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.os.Looper
import android.os.SystemClock
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.calendar.SubjectHolder
import com.selnenia.magnifier.bean.AppBean
import com.ywdazhi.android.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowSystemClock
import org.robolectric.shadows.ShadowToast
import org.robolectric.util.ReflectionHelpers
import java.io.File
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class ProcessFlowTest {
    private val app = RuntimeEnvironment.getApplication()

    private fun install(pkg: String, label: String) {
        // A real 1000-byte file behind sourceDir, so the app has something to measure. flags 0
        // marks it as not a system app.
        val apk = File.createTempFile(pkg, ".apk").apply { writeBytes(ByteArray(1000)); deleteOnExit() }
        val ai = ApplicationInfo().apply {
            packageName = pkg; nonLocalizedLabel = label; sourceDir = apk.path; flags = 0
        }
        shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = pkg; applicationInfo = ai })
    }

    /**
     * A zero step runs only what is due. A positive step moves the clock, so delayed posts run
     * too.
     */
    private fun idle(ms: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    private fun waitFor(stepMs: Long = 0, cond: () -> Boolean) {
        // A 20 s wall-time limit, measured on nanoTime, which never jumps.
        val end = System.nanoTime() + 20_000_000_000
        while (!cond()) {
            check(System.nanoTime() < end) { "timed out" }
            Thread.sleep(5)
            idle(stepMs)
        }
    }

    /**
     * Pops the recorded start, checks its target, and builds that activity from the same intent so
     * its extras carry over.
     */
    private fun <T : Activity> next(cls: Class<T>): ActivityController<T> {
        val intent = shadowOf(app).nextStartedActivity
        assertEquals(cls.name, intent.component!!.className)
        return Robolectric.buildActivity(cls, intent)
    }

    private fun row(a: Activity, pos: Int): View {
        // Rows are bound only after layout; findViewHolderForAdapterPosition returns null for a
        // row not yet bound.
        idle(100)
        return a.findViewById<RecyclerView>(R.id.lv_process).findViewHolderForAdapterPosition(pos)!!.itemView
    }

    /**
     * memSize 1 keeps any memory sum equal to the count of apps.
     */
    private fun bean(name: String, check: Boolean) =
        AppBean(name = name, packageName = "p.$name", memSize = 1L, isCheck = check, icon = null)

    @Test
    fun scanThenListThenSpeedUpThenResult() {
        install("com.example.alpha", "Alpha")
        install("com.example.beta", "Beta")
        install("com.example.gamma", "Gamma")

        // Scan: the count shows, the list arrives by message 0, the animation end hands over.
        val scan = Robolectric.buildActivity(ProcessAnimationActivity::class.java).setup().get()
        waitFor { scan.loadedApps.size == 3 }
        assertEquals("3", scan.findViewById<TextView>(R.id.tv_num_progress).text.toString())
        // The window manager's part (Robolectric skips it): the app is visible, Lottie plays 2 s.
        val start = SystemClock.uptimeMillis()
        ReflectionHelpers.callInstanceMethod<Any>(scan.window.decorView.parent, "dispatchAppVisibility",
            ReflectionHelpers.ClassParameter.from(Boolean::class.javaPrimitiveType, true))
        waitFor(100) { scan.isFinishing }
        // 2 s of Lottie with 100 ms slack.
        assertTrue(SystemClock.uptimeMillis() - start >= 1900)

        // List: rows with name and check box; ticking two counts two; accelerate kills and moves on.
        val list = next(ProcessActivity::class.java).setup().get()
        // The order of rows is not fixed, so names are compared as a set.
        val names = (0..2).map { row(list, it).findViewById<TextView>(R.id.tv_name).text.toString() }
        assertEquals(setOf("Alpha", "Beta", "Gamma"), names.toSet())
        row(list, 0).findViewById<View>(R.id.check_box).performClick()
        row(list, 2).findViewById<View>(R.id.check_box).performClick()
        assertEquals("2", list.findViewById<TextView>(R.id.tv_dirty_mem).text.toString())
        list.findViewById<View>(R.id.rl_accelerate).performClick()
        assertTrue(list.isFinishing)
        // Rows 0 and 2 were ticked, so only row 1 remains among userApps.
        assertEquals(listOf(names[1]), list.userApps.map { it.name })
        val am = shadowOf(app.getSystemService(ActivityManager::class.java))
        // Killing happens off the main thread, so the test waits until ActivityManager records a
        // package.
        waitFor { am.backgroundPackage != null }
        assertTrue(am.backgroundPackage!!.startsWith("com.example."))

        // Speed-up: one tick a second per ticked app (2 s for two), showing "n/size", then the
        // result page as history.
        val created = SystemClock.uptimeMillis()
        // Created apart from start, so the clock can move between creation and the first tick.
        val dealController = next(ProcessAnimationDealActivity::class.java).create()
        ShadowSystemClock.advanceBy(Duration.ofMillis(5)) // time passes before the first tick
        val deal = dealController.start().postCreate(null).resume().visible().get()
        val page = deal.findViewById<TextView>(R.id.tv_page_num)
        assertTrue(page.text.endsWith("/2"))
        waitFor(100) { deal.isFinishing }
        assertEquals("1/2", page.text.toString())
        // Two ticked apps at one tick a second make 2 s, allowed 100 ms early and 200 ms late.
        assertTrue(SystemClock.uptimeMillis() - created in 1900..2200)
        val result = next(ResultActivity::class.java).setup().get()
        assertTrue(result.findViewById<TextView>(R.id.tv_result_four_title).text.startsWith("运行速度已提升"))
    }

    @Test
    fun noneTickedToastsAndTheExitDialogCloses() {
        // The list is published before the activity is built, since it reads the list from
        // SubjectHolder.
        SubjectHolder.subject.onNext(mutableListOf(bean("A", false), bean("B", false)))
        val list = Robolectric.buildActivity(ProcessActivity::class.java).setup().get()
        list.findViewById<View>(R.id.rl_accelerate).performClick()
        assertEquals("请选择一个程序", ShadowToast.getTextOfLatestToast())
        assertFalse(list.isFinishing)
        list.findViewById<View>(R.id.toolbar_close_iv).performClick()
        val dialog = ShadowDialog.getLatestDialog()
        // The button labelled 确认退出 closes. The confirm button in the next test speeds up instead.
        val cancel = dialog.findViewById<TextView>(R.id.btnCancelConfirm)
        assertEquals("确认退出", cancel.text.toString())
        cancel.performClick()
        assertTrue(list.isFinishing)
    }

    @Test
    fun someTickedAndTheDialogSpeedsUp() {
        SubjectHolder.subject.onNext(mutableListOf(bean("A", true), bean("B", false)))
        val list = Robolectric.buildActivity(ProcessActivity::class.java).setup().get()
        assertEquals("1", list.findViewById<TextView>(R.id.tv_dirty_mem).text.toString())
        list.findViewById<View>(R.id.toolbar_close_iv).performClick()
        ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.btnConfirm).performClick()
        assertTrue(list.isFinishing)
        assertEquals(listOf("B"), list.userApps.map { it.name })
        next(ProcessAnimationDealActivity::class.java)
    }

    @Test
    fun anEmptyListClosesTheScreen() {
        SubjectHolder.subject.onNext(mutableListOf<AppBean>())
        val list = Robolectric.buildActivity(ProcessActivity::class.java).setup().get()
        list.findViewById<View>(R.id.rl_accelerate).performClick()
        assertTrue(list.isFinishing)
        // An empty list finishes the screen without starting the speed-up.
        assertEquals(null, shadowOf(app).nextStartedActivity)
    }
}
