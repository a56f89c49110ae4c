package com.selnenia.magnifier.view.fragment

import android.os.Handler
import android.text.Html
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import app.dialog.BaseFragment
import app.calendar.CalendarDataLoader
import app.calendar.DateFormatter
import app.ui.dialog.CalendarDialog
import app.ui.listener.AlmanacDateListener
import com.ywdazhi.android.R
import com.selnenia.magnifier.bean.CalendarDataBean
import com.necer.utils.CalendarUtil
import org.joda.time.LocalDate
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar

/**
 * Shows almanac details for one day in yyyy-MM-dd, starting from today, with buttons to move back
 * or forward one day.
 */
class AlmanacFragment: BaseFragment() {

    private val viewCache: MutableMap<Int, View> = LinkedHashMap()
    /**
     * 加载日历数据的返回值
     */
    private var calendarDays: List<CalendarDataBean.DataDTO>? = null

    /**
     * 日志标签
     */
    private val tag: String = "AlmanacFragment"

    /**
     * 日历点击的时间
     */
    var selectedDate: String = ""

    /**
     * 选中日期的日历数据
     */
    private var dayData: CalendarDataBean.DataDTO? = null

    override fun getLayoutId(): Int {
        return R.layout.fragment_almanac
    }

    override fun initData() {
        // selectedDate must stay in yyyy-MM-dd, because shiftDate, loadCalendarData and
        // bindCalendarInfo all parse or split that form.
        val todayDate = DateFormatter.formatDate(System.currentTimeMillis())
        selectedDate = todayDate
        // updateDateViews already calls loadCalendarData, so the call two lines below loads the
        // same month a second time.
        updateDateViews()
        Log.e(tag, "todayDate::$selectedDate")
        loadCalendarData(selectedDate)
        findCachedView<TextView>(R.id.tv_data_selection)!!.setOnClickListener(this::onSelectDateClick)
        findCachedView<ImageView>(R.id.iv_reduce_data)!!.setOnClickListener(this::onPrevDayClick)
        findCachedView<ImageView>(R.id.iv_add_data)!!.setOnClickListener(this::onNextDayClick)
    }

    private fun onSelectDateClick(view: View) {
        activity?.let {
            val d = CalendarDialog(it, selectedDate)
            d.dateListener = AlmanacDateListener(this)
            d.show()
        }
    }

    private fun onPrevDayClick(view: View) {
        // If parsing fails, shiftDate returns "" and updateDateViews then receives an empty date.
        selectedDate = shiftDate(selectedDate, -1)
        updateDateViews()
    }

    private fun onNextDayClick(view: View) {
        selectedDate = shiftDate(selectedDate, +1)
        updateDateViews()
    }

    /**
     * 返回最新日期
     * @param dateStr 当前时间
     * @param shift 下一个还是上一个
     */
    private fun shiftDate(dateStr: String, shift: Int): String {
        // Calendar.add rolls over month and year, e.g. 2024-02-29 + 1 becomes 2024-03-01.
        val sdf = SimpleDateFormat("yyyy-MM-dd")
        try {
            val date = sdf.parse(dateStr)
            val calendar = Calendar.getInstance()
            calendar.time = date
            calendar.add(Calendar.DATE, shift)
            val newDate = calendar.time
            return sdf.format(newDate)
        } catch (e: ParseException) {
            e.printStackTrace()
        }
        return ""
    }

    /**
     * 按年月加载日历数据
     */
    private fun loadCalendarData(selectedDate: String) {
        // Only year and month are sent, e.g. "2024-03-05" becomes "2024/03"; a string without "-"
        // makes params[1] throw.
        val params = selectedDate.split("-")
        CalendarDataLoader.load(
            params[0] + "/" + params[1],
            object : CalendarDataLoader.CalendarCallback {
                override fun onResult(result: Any) {
                    val calendarDataBean = result as CalendarDataBean
                    calendarDays = calendarDataBean.data
                    calendarDays?.let {
                        for (day in it) {
                            val month = day.yue
                            // Month and day are zero-padded so the rebuilt date matches
                            // selectedDate, e.g. yue 3 and ri 5 give "2024-03-05".
                            val m = if (month < 10) "0$month" else "$month"
                            val date = day.ri
                            val d = if (date < 10) "0$date" else "$date"
                            val checkDate = "${day.nian}-$m-$d"
                            // selectedDate is read when the result arrives, so after a quick run
                            // of clicks only the latest day binds.
                            if (checkDate == this@AlmanacFragment.selectedDate) {
                                dayData = day
                                // Posted to a Handler so the binding runs later on the looper of
                                // the thread that called onResult.
                                Handler().post { bindCalendarInfo() }
                                Log.e(tag, "calendarDataDTO::$dayData")
                            }
                        }
                    }
                }
            })
    }

    /**
     * Text fields refresh at once, while bindCalendarInfo waits for the loader's result.
     */
    internal fun updateDateViews() {
        loadCalendarData(selectedDate)
        findCachedView<TextView>(R.id.tv_data_selection)!!.text = selectedDate
        val mCalendar = CalendarUtil.getCalendarDate(LocalDate.parse(selectedDate))
        val today = mCalendar.lunar
        findCachedView<TextView>(R.id.tv_lunar_date)!!.text = today.lunarMonthStr + today.lunarDayStr
        if (!TextUtils.isEmpty(mCalendar.solarTerm)) {
            findCachedView<LinearLayout>(R.id.ll_chinese_era_bg)!!.setVisibility(View.VISIBLE)
            findCachedView<TextView>(R.id.tv_chinese_era)!!.setText(mCalendar.solarTerm)
        } else {
            findCachedView<LinearLayout>(R.id.ll_chinese_era_bg)!!.setVisibility(View.GONE)
        }
    }

    /**
     * 绑定日历信息
     */
    private fun bindCalendarInfo() {
        val sdf = SimpleDateFormat("yyyy-MM-dd")
        try {
            val date = sdf.parse(selectedDate)
            val calendar = Calendar.getInstance()
            // A Monday week start with seven minimal days makes week 1 the first full
            // Monday-to-Sunday week; days before it count toward the previous year's last week.
            calendar.firstDayOfWeek = Calendar.MONDAY
            calendar.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY)
            calendar.minimalDaysInFirstWeek = 7
            calendar.time = date
            val week = calendar[Calendar.WEEK_OF_YEAR]
            findCachedView<TextView>(R.id.tv_zodiac)!!.text =
                dayData?.gzNian + "年 " + dayData?.gzYue + "月 " + dayData?.gzRi +
                        "日 [属" + dayData?.shengxiao + "] " + dayData?.dddd +
                        " 第" + week + '周'
        } catch (e: ParseException) {
            e.printStackTrace()
        }
        val yiList = dayData?.yi
        val jiList = dayData?.ji
        //宜 忌仅仅是字符串数组
        val yiStringBuffer = StringBuffer()
        val jiStringBuffer = StringBuffer()
        yiList?.forEach {
            yiStringBuffer.append(it).append(" ")
        }
        jiList?.forEach {
            jiStringBuffer.append(it).append(" ")
        }
        findCachedView<TextView>(R.id.tv_should)!!.text = yiStringBuffer
        findCachedView<TextView>(R.id.tv_avoid)!!.text = jiStringBuffer
        findCachedView<TextView>(R.id.tv_riwuxin)!!.text = dayData?.wxRi
        findCachedView<TextView>(R.id.tv_nianwuxin)!!.text = dayData?.wxNian
        findCachedView<TextView>(R.id.tv_yuewuxin)!!.text = dayData?.wxYue
        findCachedView<TextView>(R.id.tv_moon_phase)!!.text = dayData?.yuexiang
        findCachedView<TextView>(R.id.tv_constellation)!!.text = dayData?.xingxiu
        // An empty festival shows "-"; otherwise its HTML is rendered.
        findCachedView<TextView>(R.id.tv_festival)!!.text =
            if (TextUtils.isEmpty(dayData?.jieri)) "-" else Html.fromHtml(dayData?.jieri)
        findCachedView<TextView>(R.id.tv_solar_term)!!.text = Html.fromHtml(dayData?.jieqiLink).toString() +
                "第" + dayData?.jieqiPass + "天  " + "距离" + Html.fromHtml(dayData?.jieqiNextLink) +
                "还有" + dayData?.jieqiNext + "天"
    }


    /**
     * The cache is cleared with the view so a recreated view is not served stale references.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        viewCache.clear()
    }

    override fun clearViews() {
        viewCache.clear()
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
    }


    override fun onResume() {
        super.onResume()

    }

    /**
     * Returns null until the fragment has a view; failed lookups are not cached.
     */
    private fun <T : View?> findCachedView(id: Int): T? {
        var view2 = viewCache[id]
        if (view2 == null) {
            val rootView = getView()
            if (rootView != null) {
                view2 = rootView.findViewById(id)
                if (view2 != null) {
                    viewCache[id] = view2
                    return view2 as T?
                }
            }
            return null
        }
        return view2 as T?
    }

}
