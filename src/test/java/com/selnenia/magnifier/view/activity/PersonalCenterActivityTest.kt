package com.selnenia.magnifier.view.activity

import android.content.ClipboardManager
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.os.Looper
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.calendar.PrefsManager
import com.google.gson.Gson
import com.google.gson.JsonParser
import com.selnenia.magnifier.bean.WhiteListBean
import com.squareup.picasso.PicassoProvider
import com.ywdazhi.android.R
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast
import stub.server.ApiServer
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class PersonalCenterActivityTest {
    /**
     * A getter, so every use asks PrefsManager for its instance afresh.
     */
    private val prefs get() = PrefsManager.getInstance()

    @Before
    fun setUp() {
        ApiServer.startForTests()
        // Clears what the server recorded, so the request and setting checks see only this test.
        ApiServer.reset()
        // Picasso takes its context from its provider, which Robolectric creates only on demand.
        Robolectric.setupContentProvider(PicassoProvider::class.java)
    }

    private fun open() = Robolectric.buildActivity(PersonalCenterActivity::class.java).setup().get()

    /**
     * Each pass advances the looper clock 50 ms, so delayed posts run too. It gives up after 5 s
     * of wall time.
     */
    private fun waitFor(what: () -> Boolean) {
        val end = System.currentTimeMillis() + 5000
        while (!what()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        }
    }

    /**
     * No clock advance between taps, so every tap falls inside one short window.
     */
    private fun tapLogo(a: PersonalCenterActivity, times: Int) =
        repeat(times) { a.findViewById<View>(R.id.iv_app_icon).performClick() }

    @Test
    fun showsTitleVersionAndRowsOpeningTheirPages() {
        val a = open()
        assertEquals("个人中心", a.findViewById<TextView>(R.id.toolbar_close_title).text)
        assertEquals("v1.0.0", a.findViewById<TextView>(R.id.tv_version_name).text)
        val rows = a.findViewById<RecyclerView>(R.id.recycler_view)
        // Row order is fixed: the agreement first, then the privacy policy, each opening its page
        // with the row's title.
        listOf("agreement" to R.string.user_agreement, "privacy" to R.string.privacy_policy).forEachIndexed { i, (page, title) ->
            assertEquals(a.getString(title), rows.getChildAt(i).findViewById<TextView>(R.id.tv_name).text)
            rows.getChildAt(i).performClick()
            val started = shadowOf(a).nextStartedActivity
            assertEquals(WebViewActivity::class.java.name, started.component!!.className)
            assertEquals("https://docs.example/protocol/$page.html", started.getStringExtra("key_url"))
            assertEquals(a.getString(title), started.getStringExtra("key_title"))
        }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun logoIsDrawnWithRoundCorners() {
        val logo = open().findViewById<ImageView>(R.id.iv_app_icon)
        waitFor { logo.drawable is BitmapDrawable }
        val bitmap = (logo.drawable as BitmapDrawable).bitmap
        // Needs NATIVE graphics for real pixels. A transparent corner and an opaque centre show
        // the rounding.
        assertEquals(0, Color.alpha(bitmap.getPixel(0, 0)))
        assertEquals(255, Color.alpha(bitmap.getPixel(bitmap.width / 2, bitmap.height / 2)))
    }

    @Test
    fun djidLineShowsOnlyWithADjidAndCopiesItsText() {
        // With no dj_id stored the line is not visible; either INVISIBLE or GONE passes.
        assertNotEquals(View.VISIBLE, open().findViewById<View>(R.id.tv_app_channel).visibility)
        prefs.putString("dj_id", "DJ000042")
        val a = open()
        val line = a.findViewById<TextView>(R.id.tv_app_channel)
        assertEquals(View.VISIBLE, line.visibility)
        line.performClick()
        val clip = a.getSystemService(ClipboardManager::class.java).primaryClip!!
        assertEquals("djid:DJ000042", clip.getItemAt(0).text.toString())
        assertEquals("复制成功", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun switchesStartAsStoredAndATapStoresAndSendsThem() {
        // Only this switch is stored, so the fourth starts off and the others start on by default.
        prefs.putBoolean("personalized_push", false)
        val a = open()
        val ids = listOf(R.id.ib_switcher_one, R.id.ib_switcher_two, R.id.ib_switcher_three,
            R.id.ib_switcher_four, R.id.ib_switcher_five, R.id.ib_switcher_six)
        assertEquals(listOf(true, true, true, false, true, true), ids.map { a.findViewById<View>(it).isSelected })
        a.findViewById<View>(R.id.ib_switcher_three).performClick()
        assertFalse(a.findViewById<View>(R.id.ib_switcher_three).isSelected)
        assertEquals(false, prefs.getBoolean("lock_screen_information", true))
        // The settings go out asynchronously and are recorded under the app id.
        waitFor { ApiServer.setUps().containsKey("YOUR_APP_ID") }
        val sent = JsonParser.parseString(ApiServer.setUps()["YOUR_APP_ID"]).asJsonObject
        // Same order as switchers one to six. The third is off after the tap, and the fourth was
        // stored off.
        val keys = "startup_management background_protection lock_screen_information personalized_push automatic_power_saving automatic_cooling"
        assertEquals(listOf(true, true, false, false, true, true), keys.split(" ").map { sent[it].asBoolean })
    }

    @Test
    fun sixQuickLogoTapsSendTheWhiteListRequestAndKeepTheAnswer() {
        prefs.putString("dj_id", "DJWHITE0001")
        // Six taps in a row, with no time between them, start the white-list request.
        tapLogo(open(), 6)
        assertEquals("正在切换白名单模式！", ShadowToast.getTextOfLatestToast())
        waitFor { prefs.getStringOrNull("white_list_data") != null }
        val kept = Gson().fromJson(prefs.getString("white_list_data"), WhiteListBean::class.java)
        assertEquals("YOUR_APP_ID" to "DJWHITE0001", kept.appId to kept.djId)
        assertTrue(kept.white)
    }

    @Test
    fun fiveTapsOrTapsSpreadPastThreeSecondsSendNothing() {
        val a = open()
        tapLogo(a, 5)
        assertNull(ShadowToast.getTextOfLatestToast())
        // Moves the clock 3 s, so the earlier five taps fall out of the window. With three more,
        // no six taps share one window.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        tapLogo(a, 3)
        assertNull(ShadowToast.getTextOfLatestToast())
        assertTrue(ApiServer.requests().none { "whiteList" in it })
    }
}
