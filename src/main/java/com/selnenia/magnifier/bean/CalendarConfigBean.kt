package com.selnenia.magnifier.bean

/**
 * Legal holidays and adjusted workdays per year, as "yyyyMMdd" strings.
 */
class CalendarConfigBean(var calendarCfgVOList: List<CalendarCfgVO>) {
    /**
     * Either list may be null.
     */
    class CalendarCfgVO(var year: Int, var restList: List<String>?, var workList: List<String>?)
}
