package app.calendar

import android.os.CountDownTimer

/**
 * Holds the running count-down, if any; MainActivity cancels it when it comes back to the front.
 */
object CountDownHelper {
    private var countDownTimer: CountDownTimer? = null

    fun cancelCountDown() {
        countDownTimer?.cancel()
        // Cleared, so a second cancel, or one with no count-down running, does nothing.
        countDownTimer = null
    }
}
