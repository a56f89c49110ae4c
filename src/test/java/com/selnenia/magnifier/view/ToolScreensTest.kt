package com.selnenia.magnifier.view

import android.Manifest
import android.app.Application
import android.app.NotificationManager
import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.hardware.camera2.CameraManager
import android.os.Looper
import android.view.SurfaceView
import android.view.View
import android.widget.*
import androidx.core.content.ContextCompat
import androidx.viewpager.widget.ViewPager
import app.calendar.AppConfig
import app.study.BannerAdapter
import com.selnenia.magnifier.view.activity.MultifunctionActivity
import com.selnenia.magnifier.view.activity.OverviewTutorialsActivity
import com.selnenia.magnifier.view.activity.PoliceLightsActivity
import com.selnenia.magnifier.view.activity.SurfaceCameraActivity
import com.ywdazhi.android.R
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowCameraCharacteristics
import org.robolectric.shadows.ShadowToast

/** The tool screens and the notification actions. */
@RunWith(RobolectricTestRunner::class)
class ToolScreensTest {
    private val app: Application = RuntimeEnvironment.getApplication()

    /**
     * Runs only tasks already due on the main looper. It does not move the clock, so delayed posts
     * stay queued.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Work finishes on other threads, so this polls in real time. Every 20 ms it drains the
     * looper, and it fails once 5 s of wall time pass.
     */
    private fun idleUntil(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 5000
        while (!done()) {
            assertTrue("timed out", System.currentTimeMillis() < end)
            Thread.sleep(20)
            idle()
        }
    }

    /**
     * Pops the next recorded start, so each start can be seen only once. Null when nothing was
     * started.
     */
    private fun startedClass(): String? = shadowOf(app).nextStartedActivity?.component?.className

    @Test
    fun magnifierPreviewsTheCameraZoomedAndReleasesItOnClose() {
        val controller = Robolectric.buildActivity(SurfaceCameraActivity::class.java).setup()
        val activity = controller.get()
        val camera = activity.camera!!
        // Set before the surface exists. The asserts below expect the preview to open at 20, half
        // of the 40 maximum.
        camera.parameters.unflatten("max-zoom=40;zoom=0")
        val surface = activity.findViewById<SurfaceView>(R.id.surface_view)
        // The fake holder never calls surfaceCreated itself, so each registered callback is fired
        // by hand.
        shadowOf(surface).fakeSurfaceHolder.callbacks.forEach { it.surfaceCreated(surface.holder) }
        assertTrue(shadowOf(camera).isPreviewing)
        assertEquals(surface.holder, shadowOf(camera).previewDisplay)
        assertEquals(20, camera.parameters.zoom)
        val seekBar = activity.findViewById<SeekBar>(R.id.seek_bar_zoom)
        assertEquals(40, seekBar.max)
        // Setting progress goes through the bar's listener, and zoom follows progress one to one.
        seekBar.progress = 35
        assertEquals(35, camera.parameters.zoom)
        activity.findViewById<ImageView>(R.id.toolbar_close_iv).performClick()
        assertTrue(activity.isFinishing)
        // The camera is expected to be released only once destroy has run, not on finish alone.
        controller.pause().stop().destroy()
        assertTrue(shadowOf(camera).isReleased)
    }

    @Test
    fun multifunctionEntryOpensPoliceLights() {
        val activity = Robolectric.buildActivity(MultifunctionActivity::class.java).setup().get()
        assertEquals("多功能", activity.findViewById<TextView>(R.id.toolbar_close_title).text.toString())
        activity.findViewById<View>(R.id.ll_police_lights).performClick()
        assertEquals(PoliceLightsActivity::class.java.name, startedClass())
    }

    @Test
    fun policeLightsAlternateBlueAndRedUntilClosed() {
        val controller = Robolectric.buildActivity(PoliceLightsActivity::class.java).setup()
        val activity = controller.get()
        val light = activity.findViewById<ImageView>(R.id.iv_jindeng)
        val bg = activity.findViewById<RelativeLayout>(R.id.rl_bg)
        // The light switches on a timer, so real time must pass between states.
        idleUntil { activity.flashState == 1 }
        assertEquals(R.mipmap.img_multifunction_police_lights_red, shadowOf(light.drawable).createdFromResId)
        assertEquals(ContextCompat.getColor(app, R.color.bdlynxapi_m_red), (bg.background as ColorDrawable).color)
        idleUntil { activity.flashState == 0 }
        assertEquals(R.mipmap.img_multifunction_police_lights_blue, shadowOf(light.drawable).createdFromResId)
        assertEquals(ContextCompat.getColor(app, R.color.blue), (bg.background as ColorDrawable).color)
        activity.findViewById<ImageView>(R.id.iv_finsh).performClick()
        assertTrue(activity.isFinishing)
        controller.pause().stop().destroy()
        // Taken after destroy. If flashing were still scheduled, the state would differ after the
        // wait below.
        val state = activity.flashState
        Thread.sleep(450)
        idle()
        assertEquals(state, activity.flashState)
    }

    @Test
    fun tutorialsShowTheTitleAndThatTutorialsPages() {
        // Position goes in as the string "2", and the pages are expected as tutorials/2_0 and 2_1.
        val intent = Intent(app, OverviewTutorialsActivity::class.java).putExtra("position", "2").putExtra("title", "QQ")
        val activity = Robolectric.buildActivity(OverviewTutorialsActivity::class.java, intent).setup().get()
        assertEquals("QQ", activity.findViewById<TextView>(R.id.toolbar_close_title).text.toString())
        val pager = activity.findViewById<ViewPager>(R.id.view_pager)
        val pages = (pager.adapter as BannerAdapter).tutorials.map { it.imageUrl }
        assertEquals(listOf("assets://tutorials/2_0.png", "assets://tutorials/2_1.png"), pages)
        // The images load asynchronously, so the test waits until both pages are built and each
        // has a drawable.
        idleUntil { pager.childCount == 2 && (0 until 2).all { (pager.getChildAt(it) as ImageView).drawable != null } }
    }

    /**
     * A null flag sends the action with no extra at all, which differs from sending any flag
     * value.
     */
    private fun notify(flag: Int?) {
        val intent = Intent("ZSFDJ_MAIN_NOTIFICATION_ACTION")
        if (flag != null) intent.putExtra("notification_flag", flag)
        app.sendBroadcast(intent)
        idle()
    }

    @Test
    fun notificationFlag1OpensMagnifierWhenGranted() {
        // Both permissions are granted. The next test, with neither, lands on the main screen
        // instead.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA)
        notify(1)
        assertEquals(SurfaceCameraActivity::class.java.name, startedClass())
    }

    @Test
    fun notificationFlag1WithoutPermissionsOpensMainWithToast() {
        notify(1)
        assertEquals(MainActivity::class.java.name, startedClass())
        assertEquals("获取权限失败，请点击开始放大后授予相应的权限", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun notificationFlag2SwitchesTorchOnThenOffAndAFailedSwitchKeepsTheState() {
        val cameras = app.getSystemService(CameraManager::class.java)
        // AppConfig holds the flag outside any activity, so the test starts from a known torch
        // state.
        AppConfig.isTorchOn = false
        notify(2) // no camera "0" yet: switching on fails
        assertFalse(AppConfig.isTorchOn)
        shadowOf(cameras).addCamera("0", ShadowCameraCharacteristics.newCameraCharacteristics())
        notify(2)
        assertTrue(shadowOf(cameras).getTorchMode("0"))
        assertEquals("手电筒打开", ShadowToast.getTextOfLatestToast())
        // With no camera "0" the switch-off fails, and the flag must stay on.
        shadowOf(cameras).removeCamera("0")
        notify(2) // switching off fails
        assertTrue(AppConfig.isTorchOn)
        shadowOf(cameras).addCamera("0", ShadowCameraCharacteristics.newCameraCharacteristics())
        notify(2)
        assertFalse(shadowOf(cameras).getTorchMode("0"))
        assertFalse(AppConfig.isTorchOn)
        assertEquals("手电筒关闭", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun notificationFlag3OpensMainAndNoFlagDoesNothing() {
        // With no flag nothing starts. Flag 3 opens the main screen.
        notify(null)
        assertNull(startedClass())
        notify(3)
        assertEquals(MainActivity::class.java.name, startedClass())
    }

    @Test
    fun startPostsTheNotificationWhoseTorchButtonSwitchesTheTorchOn() {
        val cameras = app.getSystemService(CameraManager::class.java)
        shadowOf(cameras).addCamera("0", ShadowCameraCharacteristics.newCameraCharacteristics())
        AppConfig.isTorchOn = false
        // single() fails unless exactly one notification was posted before the test began.
        val notification = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications.single()
        // contentView is a RemoteViews; apply inflates it into real views so the button can be
        // clicked.
        val views = notification.contentView.apply(app, FrameLayout(app))
        views.findViewById<Button>(R.id.btn_notification_torch).performClick()
        idle()
        assertTrue(shadowOf(cameras).getTorchMode("0"))
        assertTrue(AppConfig.isTorchOn)
    }
}
