// Stand-in for the ncalendar library (com.necer.ncalendar): the default painter's holiday marks.
package com.necer.painter

import com.necer.calendar.Miui10Calendar
import org.joda.time.LocalDate

class InnerPainter(val calendar: Miui10Calendar) {
    /** Days drawn with the 休 (legal holiday) mark. */
    val legalHolidayList: MutableList<LocalDate> = ArrayList()

    /** Days drawn with the 班 (make-up workday) mark. */
    val workdayList: MutableList<LocalDate> = ArrayList()
}
