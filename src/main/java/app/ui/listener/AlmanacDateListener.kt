package app.ui.listener

import app.ui.dialog.CalendarDialog
import com.selnenia.magnifier.view.fragment.AlmanacFragment

/**
 * Shows the date picked in CalendarDialog on the almanac page.
 */
class AlmanacDateListener(private val fragment: AlmanacFragment) : CalendarDialog.OnDateSelectedListener {
    override fun onDateSelected(date: String) {
        // date is "yyyy-MM-dd", the same form selectedDate is compared in.
        fragment.selectedDate = date
        fragment.updateDateViews()
    }
}
