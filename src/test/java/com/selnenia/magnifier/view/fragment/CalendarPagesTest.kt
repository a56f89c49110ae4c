package com.selnenia.magnifier.view.fragment

import android.os.Looper
import android.text.Html
import android.view.View
import android.widget.DatePicker
import android.widget.TextView
import androidx.fragment.app.Fragment
import app.calendar.AppConfig
import app.calendar.CalendarConfigSubscriber
import app.calendar.CalendarDataLoader
import app.calendar.CalendarDataTypeToken
import app.calendar.DateFormatter
import app.calendar.PrefsManager
import app.net.RetrofitClient
import app.ui.dialog.CalendarDialog
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.gson.Gson
import com.necer.calendar.Miui10Calendar
import com.nlf.calendar.Solar
import com.nlf.calendar.util.HolidayUtil
import com.selnenia.magnifier.bean.CalendarDataBean
import com.selnenia.magnifier.view.MainActivity
import com.selnenia.magnifier.view.activity.PersonalCenterActivity
import com.ywdazhi.android.R
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import org.joda.time.LocalDate
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import stub.server.ApiServer
import java.time.DayOfWeek
import java.time.Duration
import java.time.temporal.WeekFields

@RunWith(RobolectricTestRunner::class)
class CalendarPagesTest {
    companion object {
        /**
         * Prefs key for the cached months, a JSON map keyed like "2023/10".
         */
        const val KEY = "calendar_year_month_day_data"

        @BeforeClass @JvmStatic
        fun server() { ApiServer.startForTests() }
    }

    /**
     * Every answer the loader gives, in the order it arrived.
     */
    private val got = mutableListOf<CalendarDataBean>()
    private val cb = object : CalendarDataLoader.CalendarCallback {
        override fun onResult(data: Any) { got += data as CalendarDataBean }
    }

    @Before
    fun setUp() { ApiServer.startForTests() }

    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))

    /**
     * Retries the block until it passes, with a looper turn between tries. Once ms have gone by it
     * rethrows the latest failure.
     */
    private fun eventually(ms: Long = 20_000, block: () -> Unit) {
        val end = System.currentTimeMillis() + ms
        while (true) {
            try { block(); return } catch (e: Throwable) { if (System.currentTimeMillis() > end) throw e }
            Thread.sleep(5); idle()
        }
    }

    private fun cache(): Map<String, CalendarDataBean> =
        Gson().fromJson(PrefsManager.getInstance().getStringOrNull(KEY), CalendarDataTypeToken().type)

    /** The server's answer for a day, as the loader cached it. */
    private fun served(date: LocalDate) = cache().values.flatMap { it.data!! }
        .first { it.nian == date.year && it.yue == date.monthOfYear && it.ri == date.dayOfMonth }

    private fun lunar(date: LocalDate) = Solar.fromYmd(date.year, date.monthOfYear, date.dayOfMonth).lunar
    /**
     * Weeks start on Monday, and only a full seven-day week counts as week 1. The Joda date goes
     * over via its ISO string.
     */
    private fun week(date: LocalDate) = java.time.LocalDate.parse(date.toString())
        .get(WeekFields.of(DayOfWeek.MONDAY, 7).weekOfWeekBasedYear())
    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

    private inline fun <reified T : Fragment> open(tab: Int): T {
        // Skips the first-run path, so the main screen opens straight onto its tabs.
        PrefsManager.getInstance().putBoolean("is_first_time", false)
        val a = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        a.findViewById<BottomNavigationView>(R.id.bottom_navigation).selectedItemId = tab
        idle()
        return a.supportFragmentManager.findFragmentById(R.id.nav_host_fragment)!!
            .childFragmentManager.fragments.filterIsInstance<T>().first()
    }

    private fun pick(v: View, y: Int, m: Int, d: Int) {
        v.findViewById<View>(R.id.tv_data_selection).performClick()
        val dialog = ShadowDialog.getLatestDialog() as CalendarDialog
        // DatePicker months count from 0, hence m - 1: October is 9.
        dialog.findViewById<DatePicker>(R.id.date_picker).updateDate(y, m - 1, d)
        dialog.findViewById<View>(R.id.tv_confirm).performClick()
    }

    private fun loadConfig() {
        RetrofitClient.getApiService().getCalendarConfig().subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread()).subscribe(CalendarConfigSubscriber())
        // 2023-10-07 appearing shows that the served config has been stored.
        eventually { assertTrue("2023-10-07" in AppConfig.workDates) }
    }

    private fun assertCalendar(v: View, date: LocalDate) {
        val l = lunar(date)
        assertEquals("${date.year}年${date.monthOfYear}月", v.text(R.id.tv_data_selection))
        assertEquals("${date.dayOfMonth}", v.text(R.id.tv_lunar_date_num))
        assertEquals("第${week(date)}周 星期${Solar.fromYmd(date.year, date.monthOfYear, date.dayOfMonth).weekInChinese} 宜忌",
            v.text(R.id.tv_which_week))
        assertEquals(l.monthInChinese + "月" + l.dayInChinese, v.text(R.id.tv_lunar_date))
        assertEquals("${l.yearInGanZhi}年 ${l.monthInGanZhi}月 ${l.dayInGanZhi}日 [属${l.yearShengXiao}]", v.text(R.id.tv_zodiac))
    }

    private fun assertAlmanac(v: View, date: LocalDate) {
        val d = served(date)
        val l = lunar(date)
        assertEquals(date.toString(), v.text(R.id.tv_data_selection))
        assertEquals(l.monthInChinese + "月" + l.dayInChinese, v.text(R.id.tv_lunar_date))
        // The solar-term badge shows only on a term day, such as 2024-03-20.
        assertEquals(if (l.jieQi.isEmpty()) View.GONE else View.VISIBLE, v.findViewById<View>(R.id.ll_chinese_era_bg).visibility)
        if (l.jieQi.isNotEmpty()) assertEquals(l.jieQi, v.text(R.id.tv_chinese_era))
        assertEquals("${d.gzNian}年 ${d.gzYue}月 ${d.gzRi}日 [属${d.shengxiao}] ${d.dddd} 第${week(date)}周", v.text(R.id.tv_zodiac))
        // "Should" comes from the lunar library and "avoid" from the server, each item followed by
        // one space.
        assertEquals(l.dayYi.joinToString("") { "$it " }, v.text(R.id.tv_should))
        assertEquals(d.ji!!.joinToString("") { "$it " }, v.text(R.id.tv_avoid))
        assertEquals(listOf(d.wxRi, d.wxNian, d.wxYue, d.yuexiang, d.xingxiu), listOf(R.id.tv_riwuxin, R.id.tv_nianwuxin,
            R.id.tv_yuewuxin, R.id.tv_moon_phase, R.id.tv_constellation).map { v.text(it) })
        // "-" for no festival; otherwise the served HTML is shown as plain text.
        assertEquals(if (d.jieri.isNullOrEmpty()) "-" else Html.fromHtml(d.jieri).toString(), v.text(R.id.tv_festival))
        assertEquals("${d.jieqiLink}第${d.jieqiPass}天  距离${d.jieqiNextLink}还有${d.jieqiNext}天", v.text(R.id.tv_solar_term))
    }

    @Test
    fun calendarPageMarksHolidaysShowsServedDayAndJumpsToPickedDate() {
        loadConfig()
        val f = open<CalendarFragment>(R.id.fragment_page_2_id)
        val v = f.requireView()
        eventually { assertCalendar(v, LocalDate.now()) }
        val painter = v.findViewById<Miui10Calendar>(R.id.miui10Calendar).calendarPainter
        // The painter's lists hold Joda dates, so membership needs a LocalDate.
        assertTrue(LocalDate(2023, 10, 1) in painter.legalHolidayList)
        assertTrue(LocalDate(2023, 10, 7) in painter.workdayList)

        pick(v, 2023, 10, 7)
        eventually { assertEquals(7, f.selectedData?.ri); assertCalendar(v, LocalDate(2023, 10, 7)) }
        assertEquals("2023-10-07", f.selectedDate)

        v.findViewById<View>(R.id.iv_personal_center).performClick()
        assertEquals(PersonalCenterActivity::class.java.name,
            shadowOf(f.requireActivity()).nextStartedActivity.component!!.className)
    }

    @Test
    fun almanacOpensOnTodayAndShowsPickedSolarTermDay() {
        val v = open<AlmanacFragment>(R.id.fragment_page_3_id).requireView()
        assertEquals(DateFormatter.formatDate(System.currentTimeMillis()), v.text(R.id.tv_data_selection))
        eventually { assertAlmanac(v, LocalDate.now()) }
        pick(v, 2024, 3, 20) // 春分
        eventually { assertAlmanac(v, LocalDate(2024, 3, 20)) }
        assertEquals("春分", v.text(R.id.tv_chinese_era))
    }

    @Test
    fun almanacPrevNextCrossYearEnd() {
        val v = open<AlmanacFragment>(R.id.fragment_page_3_id).requireView()
        pick(v, 2023, 12, 31)
        eventually { assertAlmanac(v, LocalDate(2023, 12, 31)) }
        // From 2023-12-31 one step forward reaches 2024-01-01. The two steps back below land on
        // 2023-12-30.
        v.findViewById<View>(R.id.iv_add_data).performClick()
        eventually { assertAlmanac(v, LocalDate(2024, 1, 1)) }
        v.findViewById<View>(R.id.iv_reduce_data).performClick()
        v.findViewById<View>(R.id.iv_reduce_data).performClick()
        eventually { assertAlmanac(v, LocalDate(2023, 12, 30)) }
    }

    @Test
    fun loaderFetchesMissStoresWholeMapAndAnswersHitAtOnce() {
        CalendarDataLoader.load("2023/10", cb)
        eventually { assertEquals(1, got.size) }
        // October has 31 days. February 2024, a leap year, has 29.
        assertEquals(31, got[0].data!!.size)
        assertEquals(lunar(LocalDate(2023, 10, 1)).dayYi, got[0].data!![0].yi)
        assertEquals(setOf("2023/10"), cache().keys)
        // Counts calendar requests so far. A cache hit must not add to this count.
        val asked = ApiServer.requests().count { "pc_wnl" in it }

        CalendarDataLoader.load("2023/10", cb) // hit: answered before any looper turn
        assertEquals(2, got.size)
        assertEquals(got[0].data!![4].nYueri, got[1].data!![4].nYueri)
        assertEquals(asked, ApiServer.requests().count { "pc_wnl" in it })

        CalendarDataLoader.load("2024/02", cb) // miss with a cache: both months stored
        eventually { assertEquals(3, got.size) }
        assertEquals(29, got[2].data!!.size)
        assertEquals(setOf("2023/10", "2024/02"), cache().keys)
    }

    @Test
    fun loaderRefetchesAndRewritesACacheThatIsNotJson() {
        PrefsManager.getInstance().putString(KEY, "not json")
        CalendarDataLoader.load("2023/10", cb)
        eventually { assertEquals(1, got.size) }
        assertEquals(setOf("2023/10"), cache().keys)
    }

    @Test
    fun loaderNon200StoresNothingAndDoesNotAnswer() {
        CalendarDataLoader.load("2023/13", cb) // the server rejects month 13 with code 400
        // Nothing arrives to wait for, so the test runs a fixed 2 s before checking that nothing
        // happened.
        val end = System.currentTimeMillis() + 2000
        while (System.currentTimeMillis() < end) { Thread.sleep(20); idle() }
        assertTrue(got.isEmpty())
        // Nothing was stored, so the key is absent and reads as null.
        assertNull(PrefsManager.getInstance().getStringOrNull(KEY))
    }

    @Test
    fun configSubscriberStoresDashedDates() {
        loadConfig()
        val days = HolidayUtil.getHolidays(2023)
        // Every workday and rest day the lunar library lists for 2023 must be in the stored sets.
        assertTrue(AppConfig.restDates.containsAll(days.filter { !it.isWork }.map { it.day }))
        assertTrue(AppConfig.workDates.containsAll(days.filter { it.isWork }.map { it.day }))
        // The stored dates use the dashed yyyy-MM-dd form, e.g. 2023-10-07.
        assertTrue((AppConfig.restDates + AppConfig.workDates).all { Regex("\\d{4}-\\d{2}-\\d{2}").matches(it) })
    }
}
