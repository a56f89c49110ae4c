package app.calendar

import app.net.BaseObserver
import com.google.gson.Gson
import com.selnenia.magnifier.bean.ResponseBase
import com.selnenia.magnifier.bean.WhiteListBean
import io.reactivex.disposables.Disposable

/**
 * Keeps the white-list answer as JSON under "white_list_data"; a rejected answer keeps nothing.
 */
class WhiteListObserver : BaseObserver<WhiteListBean?>() {
    override fun onSubscribe(d: Disposable) {}

    override fun onNext(t: ResponseBase<WhiteListBean?>) {
        super.onNext(t)
        // A 200 answer without data also keeps nothing, leaving the previously stored white list
        // in place.
        if (t.code == 200 && t.data != null) {
            PrefsManager.getInstance().putString("white_list_data", Gson().toJson(t.data))
        }
    }

    override fun onComplete() {}
}
