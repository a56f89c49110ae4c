/*
 * Base for RxJava observers of ResponseBase results; it only logs, and leaves onSubscribe and
 * onComplete to subclasses.
 */
package app.net

import android.util.Log
import com.selnenia.magnifier.bean.ResponseBase
import io.reactivex.Observer

/**
 * 记录响应码和错误日志的 Observer 基类
 */
abstract class BaseObserver<T> : Observer<ResponseBase<T>> {
    /**
     * Only the response code is logged here; the payload is left to overriding subclasses.
     */
    override fun onNext(baseBean: ResponseBase<T>) {
        Log.i("confiInit", "Response=" + baseBean.code)
    }

    override fun onError(e: Throwable) {
        e.printStackTrace()
        Log.i("confiInit", "Throwable=" + e.message)
    }
}
