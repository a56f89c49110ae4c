package app.ui.listener

import app.calendar.CalendarDataLoader
import com.selnenia.magnifier.bean.CalendarDataBean
import com.selnenia.magnifier.view.fragment.CalendarFragment
import java.util.Locale

/**
 * Keeps the loaded month in the calendar page and shows the selected day's data when the month
 * holds it.
 */
class CalendarDataListener(private val fragment: CalendarFragment) : CalendarDataLoader.CalendarCallback {
    override fun onResult(data: Any) {
        val calendarDataBean = data as CalendarDataBean
        // Stored before the view check, so the month is kept even when nothing is redrawn.
        fragment.calendarDataList = calendarDataBean.data
        // The answer can arrive after the page's view is gone.
        if (fragment.view == null) return
        calendarDataBean.data?.forEach { day ->
            val date = String.format(Locale.US, "%04d-%02d-%02d", day.nian, day.yue, day.ri)
            // Built in the same zero-padded form as selectedDate, so the two strings compare equal
            // for the same day.
            if (date == fragment.selectedDate) {
                fragment.selectedData = day
                fragment.updateDateInfo()
            }
        }
    }
}
