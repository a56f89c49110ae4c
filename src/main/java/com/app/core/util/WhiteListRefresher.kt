package com.app.core.util

import app.calendar.DefaultResponseObserver
import app.calendar.PrefUtils
import app.calendar.PrefsManager
import app.net.RetrofitClient
import com.google.gson.Gson
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * Sends the six personal-centre switches with the app id and djId to /app/set/up.
 */
object WhiteListRefresher {

    /** The keys of the six switches; each is on when never stored. */
    private val SWITCH_KEYS = listOf(
        "startup_management",
        "background_protection",
        "lock_screen_information",
        "personalized_push",
        "automatic_power_saving",
        "automatic_cooling"
    )

    @JvmStatic
    fun refresh() {
        val prefs = PrefsManager.getInstance()
        // LinkedHashMap keeps the JSON fields in insertion order: appId, djId, then the switches.
        val body = LinkedHashMap<String, Any?>()
        body["appId"] = PrefUtils.getAppId()
        // "" when no djId is known yet.
        body["djId"] = DjidUtils.getDjid()
        for (key in SWITCH_KEYS) {
            // Defaults to true, so a switch that was never stored is sent as on.
            body[key] = prefs.getBoolean(key, true)
        }
        val requestBody = Gson().toJson(body).toRequestBody("application/json; charset=utf-8".toMediaTypeOrNull())
        // The answer is handled on the main thread, and a returned djId replaces the stored one.
        RetrofitClient.getApiService().setupApp(requestBody)
            .subscribeOn(Schedulers.io())
            .unsubscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .retry(0)
            .subscribe(DefaultResponseObserver())
    }
}
