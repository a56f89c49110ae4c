/*
 * Shows a month calendar with day details: rest and work days from AppConfig are marked on the
 * calendar painter once, then every date change updates the header and day number, asks
 * CalendarDataLoader for that month, and searches calendarDataList for a record with the same
 * year, month and day. A matching record becomes selectedData, and updateDateInfo writes the week
 * number, weekday, lunar date and the gzNian, gzYue, gzRi and shengxiao text from it. selectedDate
 * is shared by the change listener, which sets it; by the date dialog, which starts from it; and
 * by updateDateInfo, which parses it.
 */
package com.selnenia.magnifier.view.fragment

import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import app.dialog.BaseFragment
import app.calendar.AppConfig
import app.calendar.CalendarDataLoader
import app.ui.dialog.CalendarDialog
import app.ui.listener.CalendarDataListener
import app.ui.listener.MiuiCalendarListener
import com.selnenia.magnifier.bean.CalendarDataBean
import com.selnenia.magnifier.view.activity.PersonalCenterActivity
import com.necer.calendar.Miui10Calendar
import com.necer.painter.InnerPainter
import com.ywdazhi.android.R
import h.v.AppUtils
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import com.necer.enumeration.CheckModel
import org.joda.time.LocalDate

class CalendarFragment : BaseFragment() {
    val logTag = "CalendarFragment"
    /**
     * Holds the chosen day as Joda yyyy-MM-dd text and is empty until the calendar reports its
     * first change; an empty value makes the parse in updateDateInfo throw ParseException.
     */
    var selectedDate: String = ""
    /**
     * Replaced only when a record matches, so a day without a record leaves the previous record in
     * place.
     */
    var selectedData: CalendarDataBean.DataDTO? = null
    /**
     * Nothing in this class assigns it; the change listener only reads it.
     */
    var calendarDataList: List<CalendarDataBean.DataDTO>? = null

    /**
     * Opens nothing while detached; the dialog starts at selectedDate and reports the picked date
     * through a MiuiCalendarListener bound to this fragment.
     */
    private fun showDatePickerDialog(v: View) {
        if (activity == null) return
        val dialog = CalendarDialog(activity, selectedDate)
        dialog.dateListener = MiuiCalendarListener(this)
        dialog.show()
    }

    private fun openPersonalCenter(v: View) {
        AppUtils.startActivity(requireActivity(), PersonalCenterActivity::class.java, false, null)
    }

    override fun initData() {
        requireView().findViewById<TextView>(R.id.tv_data_selection).setOnClickListener { v ->
            showDatePickerDialog(v)
        }

        requireView().findViewById<ImageView>(R.id.iv_personal_center).setOnClickListener { v ->
            openPersonalCenter(v)
        }

        requireView().findViewById<Miui10Calendar>(R.id.miui10Calendar).setCheckMode(CheckModel.SINGLE_DEFAULT_CHECKED)
        val calendarPainter = requireView().findViewById<Miui10Calendar>(R.id.miui10Calendar).calendarPainter as InnerPainter
        // 设置节假日和工作日标记
        val restDates = AppConfig.restDates
        val workDates = AppConfig.workDates
        // Each rest date must parse as a Joda LocalDate, or initData stops with a
        // RuntimeException; the contains check keeps a date from being added twice when initData
        // runs again.
        for (i in restDates.indices) {
            val localDate: LocalDate = try {
                LocalDate(restDates[i])
            } catch (e: Exception) {
                throw java.lang.RuntimeException("setLegalHolidayList集合中的参数需要 yyyy-MM-dd 格式的日期")
            }
            if (!calendarPainter.legalHolidayList.contains(localDate)) {
                calendarPainter.legalHolidayList.add(localDate)
            }
        }
        // Work dates go through the same parsing and duplicate check into workdayList.
        for (i in workDates.indices) {
            val localDate: LocalDate = try {
                LocalDate(workDates[i])
            } catch (e: Exception) {
                throw java.lang.RuntimeException("setLegalHolidayList集合中的参数需要 yyyy-MM-dd 格式的日期")
            }
            if (!calendarPainter.workdayList.contains(localDate)) {
                calendarPainter.workdayList.add(localDate)
            }
        }
        // Redraws the calendar so the marks added to the painter lists appear.
        calendarPainter.calendar.notifyCalendar()

        requireView().findViewById<Miui10Calendar>(R.id.miui10Calendar).setOnCalendarChangedListener { calendar, year, month, localDate, localDateTime ->
            requireView().findViewById<TextView>(R.id.tv_data_selection).setText(year.toString() + "年" + month + "月")
            val localDateStr = localDate.toString()
            selectedDate = localDateStr
            // For "2024-03-07" the split gives three parts and the day part "07".
            val split = localDateStr.split("-").toTypedArray()
            if (split.size > 2) {
                var day = split[2]
                if (TextUtils.isEmpty(day)) {
                    day = "01"
                }
                // Zeros are removed only below 10 because replace drops every "0": "07" becomes
                // "7", while "20" sent through replace would become "2".
                if (day.toInt() >= 10) {
                    requireView().findViewById<TextView>(R.id.tv_lunar_date_num).text = day
                } else {
                    requireView().findViewById<TextView>(R.id.tv_lunar_date_num).text = day.replace("0", "")
                }
            }
            // The key is year and unpadded month, e.g. "2024/3".
            CalendarDataLoader.load("$year/$month", CalendarDataListener(this@CalendarFragment))
            // 查找与选中日期匹配的数据
            if (calendarDataList != null) {
                for (i in calendarDataList!!.indices) {
                    val dataDTO = calendarDataList!![i]
                    // Month and day are zero-padded so the built key has the same shape as
                    // localDate.toString(): nian 2024, yue 3, ri 7 give "2024-03-07".
                    val yueStr: String = if (dataDTO.yue!!.toInt() >= 10) {
                        dataDTO.yue.toString()
                    } else {
                        "0" + dataDTO.yue
                    }
                    val riStr: String = if (dataDTO.ri!!.toInt() >= 10) {
                        dataDTO.ri.toString()
                    } else {
                        "0" + dataDTO.ri
                    }
                    val dataDic = dataDTO.nian.toString() + "-" + yueStr + "-" + riStr
                    if (dataDic == localDate.toString()) {
                        selectedData = dataDTO
                        // selectedDate already holds this date because it is set before the
                        // search.
                        updateDateInfo()
                        Log.e(logTag, "calendarDataDTO::$selectedData")
                    }
                }
            }
            Log.d(logTag, "setOnCalendarChangedListener:::当前页面选中 $localDate" + "calendarDataList==" + calendarDataList?.size)
        }
    }

    /**
     * Fills the detail texts from selectedDate and selectedData; selectedDate must be set first,
     * and the lunar and zodiac lines are still written when the date fails to parse.
     */
    fun updateDateInfo() {
        var format = SimpleDateFormat("yyyy-MM-dd")
        try {
            var date = format.parse(selectedDate)
            // 以周一为一周的开始计算第几周
            var calendar = Calendar.getInstance().apply {
                firstDayOfWeek = Calendar.MONDAY
                set(Calendar.DAY_OF_WEEK, Calendar.MONDAY)
                // With Monday as first day and seven minimal days, week 1 is the first full
                // Monday–Sunday week; days of the new year before it count in the last week of the
                // previous year.
                minimalDaysInFirstWeek = 7
                time = date
            }
            val weekOfYear = calendar[Calendar.WEEK_OF_YEAR]
            val whichWeek = requireView().findViewById<TextView>(R.id.tv_which_week)
            whichWeek.text = "第${weekOfYear}周 ${selectedData?.dddd} 宜忌"
        } catch (e: ParseException) {
            e.printStackTrace()
        }

        // Runs after the try block, so these texts update even when the week number was not
        // computed.
        val formatDate = requireView().findViewById<TextView>(R.id.tv_lunar_date)
        formatDate.text = selectedData?.nYueri
        val zodiac = requireView().findViewById<TextView>(R.id.tv_zodiac)
        zodiac.text = "${selectedData?.gzNian}年 ${selectedData?.gzYue}月 ${selectedData?.gzRi}日 [属${selectedData?.shengxiao}]"
        Log.d(logTag, "loadSimpleAd: ")
    }
    override fun onDestroy() {
        super.onDestroy()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Becoming visible again only logs; no data is reloaded.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        Log.d(logTag, "onHiddenChanged: $hidden")
        if (!hidden) {
            Log.d(logTag, "loadSimpleAd")
            Log.d(logTag, "loadSimpleAd: ")
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_calendar
    }

    override fun clearViews() {}
    override fun onResume() {
        super.onResume()
    }
}
