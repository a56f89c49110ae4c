// Stand-in for the ncalendar library (com.necer.ncalendar): one day with its lunar date and solar term.
package com.necer.entity

import org.joda.time.LocalDate

/** solarTerm is the name of the solar term falling on this day, "" on other days. */
class CalendarDate(val localDate: LocalDate, val lunar: Lunar, val solarTerm: String)
