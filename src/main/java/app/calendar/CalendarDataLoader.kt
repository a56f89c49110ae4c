/*
 * Supplies calendar data for a year/month key, preferring a JSON map cached in preferences and
 * falling back to the network. load reads and parses the cached map. When the key is missing or
 * the cache cannot be parsed, it hands the map, or a new empty one, to fetchCalendarData. That
 * method requests the month, stores the result under the same key, rewrites the whole cached map
 * and only then notifies the callback.
 */
package app.calendar

import android.text.TextUtils
import android.util.Log
import android.widget.Toast
import com.selnenia.magnifier.App
import app.net.BaseObserver
import app.net.RetrofitClient
import com.selnenia.magnifier.bean.CalendarDataBean
import com.selnenia.magnifier.bean.ResponseBase
import com.google.gson.Gson
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

object CalendarDataLoader {

    /**
     * A cache hit calls the listener synchronously on the caller's thread. A miss calls it later,
     * from the main-thread observer, and only if the response code is 200.
     */
    fun load(url: String, mListener: CalendarCallback) {
        //日历数据
        val calendarData = PrefsManager.getInstance().getStringOrNull("calendar_year_month_day_data")
        //先判断当前缓存是否存在，不存在发起接口请求
        if (TextUtils.isEmpty(calendarData)) {
            fetchCalendarData(url, mListener, HashMap())
        } else {
            // Parse failure yields null after a toast; the month is then fetched and the cache
            // rewritten from an empty map.
            val returnData: HashMap<String, CalendarDataBean>? = try {
                Gson().fromJson(calendarData, CalendarDataTypeToken().type)
            } catch (e: Exception) {
                e.printStackTrace()
                Toast.makeText(
                    App.instance,
                    "接收数据解析异常",
                    Toast.LENGTH_SHORT
                ).show()
                null
            }

            // Passing the parsed map on keeps every other cached month when the new one is added.
            if (returnData == null || !returnData.containsKey(url)) {
                fetchCalendarData(url, mListener, returnData ?: HashMap())
            } else {
                val data = returnData[url]
                // A key stored with a null value produces no callback and no request.
                if (data != null) {
                    mListener.onResult(data)
                }
            }
        }
    }


    interface CalendarCallback {
        fun onResult(data: Any)
    }

    fun fetchCalendarData(
        url: String,
        callback: CalendarCallback,
        cache: HashMap<String, CalendarDataBean>
    ) {
        val hashMap = HashMap<String, String?>()
        // The key must contain a slash: "2024/5" gives year "2024" and month "5"; without one,
        // split[1] throws.
        val split = url.split("/")
        hashMap["year"] = split[0]
        hashMap["month"] = split[1]
        // The request runs on the IO scheduler, and its results arrive on the main thread.
        RetrofitClient.InstanceHolder.instance.apiService.getCalendarData(hashMap).subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread()).retry(0).subscribe(object : BaseObserver<CalendarDataBean>() {
                override fun onError(e: Throwable) {
                    super.onError(e)
                }

                override fun onNext(t: ResponseBase<CalendarDataBean>) {
                    super.onNext(t)
                    if (t.code == 200) {
                        val result = t.data
                        val gson = Gson()
                        // The whole map is serialized, so the preference holds every month in this
                        // cache, not just the latest one.
                        cache[url] = result
                        val s = gson.toJson(cache)
                        Log.d("response：", "$s")
                        PrefsManager.getInstance().putString("calendar_year_month_day_data", s)
                        callback.onResult(result)
                    }
                }

                override fun onComplete() {}

                override fun onSubscribe(d: Disposable) {}
            })
    }

}
