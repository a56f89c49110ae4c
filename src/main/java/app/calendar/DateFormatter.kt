package app.calendar

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object DateFormatter {
    /**
     * Formats epoch millis as "yyyy-MM-dd" in the default time zone.
     */
    fun formatDate(millis: Long): String {
        // SimpleDateFormat is not thread-safe, so each call makes its own.
        return SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(Date(millis))
    }
}
