// Stand-in for the ncalendar library (com.necer.ncalendar): the selected-date listener.
package com.necer.listener

import com.necer.calendar.Miui10Calendar
import com.necer.enumeration.DateChangeBehavior
import org.joda.time.LocalDate

fun interface OnCalendarChangedListener {
    /** year and month (1..12) are those of the page shown; localDate is the selected date. */
    fun onCalendarChange(
        calendar: Miui10Calendar,
        year: Int,
        month: Int,
        localDate: LocalDate,
        dateChangeBehavior: DateChangeBehavior
    )
}
