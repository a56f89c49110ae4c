package app.ui.task

import com.selnenia.magnifier.bean.AppBean
import com.selnenia.magnifier.view.activity.ProcessActivity
import io.reactivex.observers.DisposableObserver

/**
 * Puts the published app list into the screen's userApps; the screen's adapter does not exist
 * yet when the replayed list arrives, so only the list is filled.
 */
class ProcessListObserver(private val activity: ProcessActivity) : DisposableObserver<Any>() {

    override fun onNext(t: Any) {
        // Items that are not lists are ignored.
        if (t is MutableList<*>) {
            // Cleared first, so a second list replaces the first rather than adding to it.
            activity.userApps.clear()
            @Suppress("UNCHECKED_CAST")
            activity.userApps.addAll(t as List<AppBean>)
        }
    }

    override fun onError(e: Throwable) {
    }

    override fun onComplete() {
    }
}
