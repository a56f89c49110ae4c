// Stand-in for the ncalendar library (com.necer.ncalendar): why the selected date changed.
package com.necer.enumeration

enum class DateChangeBehavior {
    /** The default date selected when the calendar first shows. */
    INITIALIZE,
    /** A day tapped on the calendar. */
    CLICK,
    /** A date set from code (jumpDate). */
    API
}
