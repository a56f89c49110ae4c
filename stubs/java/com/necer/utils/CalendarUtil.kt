// Stand-in for the ncalendar library (com.necer.ncalendar): the calendar-date lookup. The lunar texts
// and solar terms come from cn.6tail:lunar.
package com.necer.utils

import com.necer.entity.CalendarDate
import com.necer.entity.Lunar
import com.nlf.calendar.Solar
import org.joda.time.LocalDate

object CalendarUtil {

    @JvmStatic
    fun getCalendarDate(localDate: LocalDate): CalendarDate {
        val lunar = Solar.fromYmd(localDate.year, localDate.monthOfYear, localDate.dayOfMonth).lunar
        return CalendarDate(
            localDate,
            Lunar(lunar.monthInChinese + "月", lunar.dayInChinese),
            lunar.jieQi
        )
    }
}
