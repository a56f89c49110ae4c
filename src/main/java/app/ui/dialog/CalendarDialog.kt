package app.ui.dialog

import android.app.Activity
import android.app.Dialog
import android.os.Bundle
import android.widget.DatePicker
import android.widget.TextView
import com.ywdazhi.android.R
import java.util.Locale

/**
 * Date picker that starts on selectedDate ("yyyy-MM-dd") and hands the confirmed date to one
 * listener, dateListener.
 */
class CalendarDialog(activity: Activity?, private val selectedDate: String) : Dialog(activity!!, R.style.CustomConfirmDialog) {

    interface OnDateSelectedListener {
        /**
         * date is "yyyy-MM-dd".
         */
        fun onDateSelected(date: String)
    }

    var dateListener: OnDateSelectedListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_calendar)
        val datePicker = findViewById<DatePicker>(R.id.date_picker)
        // "yyyy-MM-dd" splits into year, month and day numbers. Pieces that are not numbers are
        // dropped, leaving fewer than three.
        val parts = selectedDate.split("-").mapNotNull { it.toIntOrNull() }
        // An empty or malformed date leaves the picker on today.
        if (parts.size == 3) {
            // DatePicker months start at 0, so month 3 becomes 2.
            datePicker.updateDate(parts[0], parts[1] - 1, parts[2])
        }
        findViewById<TextView>(R.id.tv_cancel).setOnClickListener { dismiss() }
        findViewById<TextView>(R.id.tv_confirm).setOnClickListener {
            // month + 1 turns the picker's 0-based month back. Locale.US keeps the digits ASCII
            // and zero-padded.
            val date = String.format(Locale.US, "%04d-%02d-%02d", datePicker.year, datePicker.month + 1, datePicker.dayOfMonth)
            // Dismissed first, so the listener runs after the dialog is gone.
            dismiss()
            dateListener?.onDateSelected(date)
        }
    }
}
