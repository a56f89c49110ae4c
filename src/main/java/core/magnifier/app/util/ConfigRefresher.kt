package core.magnifier.app.util

import android.text.TextUtils
import android.util.Log
import app.calendar.PrefsManager
import app.net.RetrofitClient
import com.google.gson.Gson
import com.selnenia.magnifier.App
import com.selnenia.magnifier.bean.StartRet
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * Fetches the app config (/app/config) and stores its data as JSON under "start_response_data",
 * which RetrofitClient, MainActivity and PersonalCenterActivity read.
 */
object ConfigRefresher {
    private const val DEFAULT_START_JSON = "{\"id\":1,\"upgrade\":\"1.0.0\",\"app_id\":\"YOUR_APP_ID\",\"pkg_name\":\"com.ywdazhi.android\",\"app_name\":\"有文共赏\",\"hide_icon\":0,\"ad_switch\":0,\"ad_delay\":0,\"ad_chain\":\"[{\\\"adType\\\":2,\\\"interval\\\":10,\\\"number\\\":999},{\\\"adType\\\":1,\\\"interval\\\":30,\\\"number\\\":999},{\\\"adType\\\":1,\\\"interval\\\":100,\\\"number\\\":999},{\\\"adType\\\":2,\\\"interval\\\":120,\\\"number\\\":999},{\\\"adType\\\":2,\\\"interval\\\":180,\\\"number\\\":999},{\\\"adType\\\":1,\\\"interval\\\":180,\\\"number\\\":999}]\",\"click_trigger\":0,\"close_rate\":100,\"check_flag\":0,\"force_upgrade\":null,\"download_link\":null}"

    fun refresh() {
        val gson = Gson()
        val stored = PrefsManager.getInstance().getString2("start_response_data")
        val startRet = gson.fromJson(if (TextUtils.isEmpty(stored)) DEFAULT_START_JSON else stored, StartRet::class.java)
        val map = HashMap<String, String?>()
        map["appId"] = startRet.appId
        map["pkgName"] = App.instance!!.packageName
        RetrofitClient.getApiService().getAppConfig(map)!!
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
