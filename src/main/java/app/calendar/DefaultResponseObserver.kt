package app.calendar

import app.net.BaseObserver
import com.app.core.util.DjidUtils
import com.selnenia.magnifier.bean.ActivateBean
import com.selnenia.magnifier.bean.ResponseBase
import io.reactivex.disposables.Disposable

/**
 * Keeps the djId of an accepted activation answer under "dj_id".
 */
class DefaultResponseObserver : BaseObserver<ActivateBean?>() {
    override fun onSubscribe(d: Disposable) {}

    override fun onNext(t: ResponseBase<ActivateBean?>) {
        super.onNext(t)
        if (t.code == 200) {
            t.data?.djId?.let { PrefsManager.getInstance().putString(DjidUtils.KEY_DJ_ID, it) }
        }
    }

    override fun onComplete() {}
}
