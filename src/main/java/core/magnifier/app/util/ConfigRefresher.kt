package core.magnifier.app.util

import android.util.Log
import app.calendar.PrefUtils
import app.calendar.PrefsManager
import app.net.RetrofitClient
import com.google.gson.Gson
import com.selnenia.magnifier.App
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * Fetches the app config (/app/config) and stores its data as JSON under "start_response_data",
 * which RetrofitClient, MainActivity and PersonalCenterActivity read.
 */
object ConfigRefresher {
    /**
     * Fire and forget: nothing is returned, and a failed or refused answer leaves the stored
     * config as it was.
     */
    fun refresh() {
        val gson = Gson()
        val map = HashMap<String, String?>()
        map["appId"] = PrefUtils.getAppId()
        // App.instance must already be set, or the !! throws before any request is made.
        map["pkgName"] = App.instance!!.packageName
        // Runs on the io scheduler and answers on the main thread; retry(0) never resubscribes, so
        // one failure only logs.
        RetrofitClient.getApiService().getAppConfig(map)
            .subscribeOn(Schedulers.io())
            .unsubscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .retry(0)
            .subscribe({ response ->
                // Only an accepted answer with data replaces the stored config.
                val data = response?.data
                if (response?.code == 200 && data != null) {
                    PrefsManager.getInstance().putString("start_response_data", gson.toJson(data))
                }
            }, { e ->
                Log.i("ConfigRefresher", "Throwable=" + e.message)
            })
    }
}
