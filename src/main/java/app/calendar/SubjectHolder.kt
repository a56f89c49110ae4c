package app.calendar

import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.Subject

/**
 * One app-wide subject; a new subscriber first gets the latest item sent before it subscribed.
 */
object SubjectHolder {
    /**
     * Serialized so onNext may be called from several threads at once.
     */
    @JvmStatic
    val subject: Subject<Any> = BehaviorSubject.create<Any>().toSerialized()
}
