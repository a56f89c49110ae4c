package app.calendar

import app.net.BaseObserver
import com.app.core.util.DjidUtils
import com.selnenia.magnifier.bean.ActivateBean
import com.selnenia.magnifier.bean.ResponseBase
import io.reactivex.disposables.Disposable

/**
 * Keeps the djId of an accepted activation or set-up answer under "dj_id", when it gives one.
 */
class DefaultResponseObserver : BaseObserver<ActivateBean?>() {
    override fun onSubscribe(d: Disposable) {}

    override fun onNext(t: ResponseBase<ActivateBean?>) {
        super.onNext(t)
        if (t.code == 200) {
            // Only a code-200 answer with a non-empty djId writes. A missing or empty djId leaves
            // the stored one as it was.
            t.data?.djId?.takeIf { it.isNotEmpty() }?.let { PrefsManager.getInstance().putString(DjidUtils.KEY_DJ_ID, it) }
        }
    }

    override fun onComplete() {}
}
