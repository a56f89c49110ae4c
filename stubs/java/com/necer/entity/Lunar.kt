// Stand-in for the ncalendar library (com.necer.ncalendar): the lunar date of a day.
package com.necer.entity

/** lunarMonthStr is e.g. "三月" (leap months "闰三月"), lunarDayStr e.g. "初五". */
class Lunar(val lunarMonthStr: String, val lunarDayStr: String)
