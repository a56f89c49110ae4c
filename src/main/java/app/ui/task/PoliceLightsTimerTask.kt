package app.ui.task

import com.selnenia.magnifier.view.activity.PoliceLightsActivity
import java.util.TimerTask

/**
 * Runs on the Timer's thread: each run asks the activity's flashHandler for the other colour
 * (0 blue, 1 red) than the one shown now.
 */
class PoliceLightsTimerTask(private val activity: PoliceLightsActivity) : TimerTask() {
    override fun run() {
        // Only flashState is read here; flashHandler does the colour switch on its own thread.
        activity.flashHandler.sendEmptyMessage(if (activity.flashState == 0) 1 else 0)
    }
}
