package com.selnenia.magnifier.view

import android.Manifest
import android.app.Application
import android.hardware.camera2.CameraManager
import android.os.Looper
import android.view.View
import android.view.View.MeasureSpec
import android.widget.*
import androidx.recyclerview.widget.RecyclerView
import app.calendar.AppConfig
import app.calendar.PrefsManager
import com.selnenia.magnifier.view.activity.MultifunctionActivity
import com.selnenia.magnifier.view.activity.OverviewTutorialsActivity
import com.selnenia.magnifier.view.activity.SurfaceCameraActivity
import com.ywdazhi.android.R
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowCameraCharacteristics

/** The home tab's jobs, driven through LearnMobileFragment inside MainActivity. */
@RunWith(RobolectricTestRunner::class)
class HomeToolsTest {
    private val app: Application = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        PrefsManager.getInstance().putBoolean("is_first_time", false)
        // The torch state is global and outlives a test, so each test starts with it off.
        AppConfig.isTorchOn = false
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * The extra idle lets the home fragment and its list finish setting up.
     */
    private fun home(): MainActivity = Robolectric.buildActivity(MainActivity::class.java).setup().get().also { idle() }

    private fun row(activity: MainActivity, position: Int): View {
        val rv = activity.findViewById<RecyclerView>(R.id.rv_content)
        // RecyclerView creates holders only in layout; 8000 px fits all five rows, so the holder
        // lookup is never null.
        rv.measure(MeasureSpec.makeMeasureSpec(1080, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(8000, MeasureSpec.EXACTLY))
        rv.layout(0, 0, 1080, 8000)
        return rv.findViewHolderForAdapterPosition(position)!!.itemView
    }

    /** Taps a child view of a home row and returns the activity it started, if any. */
    private fun tap(activity: MainActivity, position: Int, id: Int): android.content.Intent? {
        // Drains earlier starts, so the return value is only what this tap started.
        while (shadowOf(activity).nextStartedActivity != null) Unit
        row(activity, position).findViewById<View>(id).performClick()
        idle()
        return shadowOf(activity).nextStartedActivity
    }

    @Test
    fun listShowsToolRowThenTheFourTutorials() {
        val activity = home()
        // One tool row followed by four tutorial rows.
        assertEquals(5, activity.findViewById<RecyclerView>(R.id.rv_content).adapter!!.itemCount)
        assertTrue(row(activity, 0).findViewById<View>(R.id.cb_flash) != null)
        val rows = listOf(
            Triple("行程码", "出入公共场所使用", R.mipmap.icon_learn_item_xcm),
            Triple("微信", "视频电话、发红包等", R.mipmap.icon_learn_item_weixin),
            Triple("QQ", "视频聊天、群聊、红包", R.mipmap.icon_learn_item_qq),
            Triple("抖音", "发布、评论、收藏等", R.mipmap.icon_learn_item_douyin)
        )
        rows.forEachIndexed { i, (title, desc, icon) ->
            val v = row(activity, i + 1)
            assertEquals(title, v.findViewById<TextView>(R.id.tv_title).text.toString())
            assertEquals(desc, v.findViewById<TextView>(R.id.tv_desc).text.toString())
            assertEquals(icon, shadowOf(v.findViewById<ImageView>(R.id.iv_url).drawable).createdFromResId)
        }
    }

    @Test
    fun torchTapsSwitchCameraZeroOnThenOffAndAFailedSwitchKeepsTheState() {
        val cameras = app.getSystemService(CameraManager::class.java)
        val activity = home()
        tap(activity, 0, R.id.cb_flash) // no camera "0" yet: switching on fails
        assertFalse(AppConfig.isTorchOn)
        // With camera "0" present, switching on succeeds.
        shadowOf(cameras).addCamera("0", ShadowCameraCharacteristics.newCameraCharacteristics())
        tap(activity, 0, R.id.cb_flash)
        assertTrue(shadowOf(cameras).getTorchMode("0"))
        assertTrue(AppConfig.isTorchOn)
        shadowOf(cameras).removeCamera("0")
        tap(activity, 0, R.id.cb_flash) // switching off fails
        assertTrue(AppConfig.isTorchOn)
        shadowOf(cameras).addCamera("0", ShadowCameraCharacteristics.newCameraCharacteristics())
        tap(activity, 0, R.id.cb_flash)
        assertFalse(shadowOf(cameras).getTorchMode("0"))
        assertFalse(AppConfig.isTorchOn)
    }

    @Test
    fun magnifierOpensWhenStorageAndCameraGranted() {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA)
        val started = tap(home(), 0, R.id.iv_magnifier)
        assertEquals(SurfaceCameraActivity::class.java.name, started!!.component!!.className)
    }

    @Test
    fun magnifierAsksForPermissionsWithCode99WhenMissing() {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val activity = home()
        // Without the camera permission no camera screen opens and code 99 is requested instead.
        assertNotEquals(SurfaceCameraActivity::class.java.name, tap(activity, 0, R.id.iv_magnifier)?.component?.className)
        val request = shadowOf(activity).lastRequestedPermission
        assertEquals(99, request.requestCode)
        assertTrue(request.requestedPermissions.contains(Manifest.permission.CAMERA))
    }

    @Test
    fun multifunctionOpensItsScreen() {
        val started = tap(home(), 0, R.id.iv_multifunction)
        assertEquals(MultifunctionActivity::class.java.name, started!!.component!!.className)
    }

    @Test
    fun tutorialRowOpensOverviewWithIndexAndTitle() {
        // Position 2 is the second tutorial, so its index extra is "1", as a string.
        val started = tap(home(), 2, R.id.cl_tiem_two)!!
        assertEquals(OverviewTutorialsActivity::class.java.name, started.component!!.className)
        assertEquals("1", started.getStringExtra("position"))
        assertEquals("微信", started.getStringExtra("title"))
    }
}
