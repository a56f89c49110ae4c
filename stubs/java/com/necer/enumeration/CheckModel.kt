// Stand-in for the ncalendar library (com.necer.ncalendar): the calendar's check-mode enum.
package com.necer.enumeration

enum class CheckModel {
    /** One date is selected at a time, and today is selected when the calendar first shows. */
    SINGLE_DEFAULT_CHECKED
}
