package app.ui.listener

import app.ui.dialog.CalendarDialog
import com.necer.calendar.Miui10Calendar
import com.selnenia.magnifier.view.fragment.CalendarFragment
import com.ywdazhi.android.R

/**
 * Moves the calendar page to the date picked in CalendarDialog; the calendar's own listener then
 * updates the texts.
 */
class MiuiCalendarListener(private val fragment: CalendarFragment) : CalendarDialog.OnDateSelectedListener {
    override fun onDateSelected(date: String) {
        // Does nothing once the page's view is gone. jumpDate takes the date in "yyyy-MM-dd" form.
        fragment.view?.findViewById<Miui10Calendar>(R.id.miui10Calendar)?.jumpDate(date)
    }
}
