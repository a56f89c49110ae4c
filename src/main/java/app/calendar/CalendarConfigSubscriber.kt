/*
 * Receives the calendar configuration response and, only when its code is 200, reshapes every
 * non-empty rest and work entry of each config item into a dash-separated form, appending them to
 * AppConfig.restDates and AppConfig.workDates. Any other code leaves both lists untouched.
 * Subscription and completion do nothing, and errors go only to the base observer.
 */
package app.calendar

import android.text.TextUtils
import android.util.Log
import app.net.BaseObserver
import com.selnenia.magnifier.bean.CalendarConfigBean
import com.selnenia.magnifier.bean.ResponseBase
import io.reactivex.disposables.Disposable

class CalendarConfigSubscriber : BaseObserver<CalendarConfigBean?>() {
    override fun onSubscribe(d: Disposable) {}
    override fun onNext(t: ResponseBase<CalendarConfigBean?>) {
        super.onNext(t)
        //保存接口返回的工作日--调休与普通补班对标放入-后台配置的接口
        if (t.code == 200) {
            // The cast assumes data is present whenever the code is 200; a null restList or
            // workList on an item is simply skipped.
            val result = t.data as CalendarConfigBean
            val configDTOList = result.calendarCfgVOList
            for (configDTO in configDTOList) {
                val rest = configDTO.restList
                rest?.forEach {
                    if (!TextUtils.isEmpty(it)) {
                        val builder = StringBuilder(it)
                        Log.d(
                            "CalendarHttpDataUtil",
                            builder.toString() + " 字符长度：" + builder.length
                        )
                        // Each entry needs at least six characters, because after the first insert
                        // index 7 must still exist. Example: "20240501" becomes "2024-0501", then
                        // "2024-05-01".
                        builder.insert(4, "-")
                        builder.insert(7, "-")
                        AppConfig.restDates.add(builder.toString())
                    }
                }
                val workList = configDTO.workList
                workList?.forEach {
                    if (!TextUtils.isEmpty(it)) {
                        val builder = StringBuilder(it)
                        Log.d(
                            "CalendarHttpDataUtil：", builder.toString() + " 字符长度：" + builder.length
                        )
                        // Same reshaping as the rest entries, so both lists hold strings in one
                        // format.
                        builder.insert(4, "-")
                        builder.insert(7, "-")
                        AppConfig.workDates.add(builder.toString())
                    }
                }
            }
        }
    }

    override fun onError(e: Throwable) {
        super.onError(e)
    }

    override fun onComplete() {}
}
