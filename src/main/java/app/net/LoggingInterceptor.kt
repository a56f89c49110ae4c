package app.net

import android.util.Log
import okhttp3.Interceptor
import okhttp3.Response
import java.util.concurrent.TimeUnit

/**
 * Logs each request line and the answer's code, time and body; the body is peeked, so the
 * converters still read it.
 */
class LoggingInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        Log.i(TAG, "--> " + request.method + " " + request.url)
        // nanoTime is used because it is monotonic, so clock changes do not skew the time.
        val start = System.nanoTime()
        val response = chain.proceed(request)
        val tookMs = TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - start)
        Log.i(TAG, "<-- " + response.code + " " + request.url + " (" + tookMs + "ms)")
        // peekBody copies at most 64 KiB and leaves the real body unread for the caller. A longer
        // body is logged cut short.
        Log.i(TAG, response.peekBody(MAX_LOGGED_BYTES).string())
        return response
    }

    companion object {
        private const val TAG = "LoggingInterceptor"
        private const val MAX_LOGGED_BYTES = 64 * 1024L
    }
}
