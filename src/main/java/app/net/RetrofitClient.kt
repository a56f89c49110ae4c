/*
 * Builds the single Retrofit instance behind ApiService. Its OkHttp client caches responses on
 * disk. An interceptor stamps every request with content type, timestamp, user-agent and key
 * headers. It then signs a canonical string made of those headers, the URL and, for POST, a hash
 * of the body. A logging interceptor runs after signing, and the instance is created once, on
 * first use, through InstanceHolder.
 */
package app.net

import android.text.TextUtils
import android.util.Log
import com.selnenia.magnifier.App
import h.v.AppUtils
import app.calendar.AppConfig
import app.calendar.PrefUtils
import okhttp3.Cache
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import java.io.File
import java.io.IOException
import java.nio.charset.Charset
import java.util.Locale
import java.util.concurrent.TimeUnit

class RetrofitClient {
    val apiService: ApiService

    private val retrofit: Retrofit

    var TAG = "RetrofitFactory"

    // 构建OkhttpClient
    val clientBuilder = OkHttpClient.Builder()


    init {
        val file = File(App.instance!!.externalCacheDir, App.instance!!.packageName)
        // 1024 * 1024 * 50 = 52,428,800 bytes, kept under the external cache dir in a folder named
        // after the package.
        val cache = Cache(file, (1024 * 1024 * 50).toLong())
        clientBuilder.cache(cache)

        var interceptor = Interceptor { chain ->
            val request = chain.request()
            val newBuilder = request.newBuilder()
                .header("Content-Type", "application/json; charset=utf-8")
                .header("X-Up-Timestamp", System.currentTimeMillis().toString())
                .header(
                    "X-Up-UA",
                    App.instance!!.packageName + "/" + AppUtils.getVersionName(App.instance)
                )
                .method(request.method, request.body)

            // The key is the saved start response's app id, else the default one.
            val appId = PrefUtils.getAppId()
            // An empty or missing saved id falls back to the key "0".
            if (TextUtils.isEmpty(appId)) {
                newBuilder.header("X-Up-Key", "0")
            } else {
                newBuilder.header("X-Up-Key", appId.toString())
            }
            // A built copy is signed, so the headers hashed below are exactly the ones that will
            // be sent; the timestamp is fixed once, above.
            val unsignedRequest = newBuilder.build()
            val stringBuffer = StringBuffer()
            stringBuffer.append(unsignedRequest.method)
            stringBuffer.append("\n")
            // Only POST bodies enter the signature, and they must be non-null or the !! throws.
            if (TextUtils.equals(unsignedRequest.method, "POST")) {
                val requestBuffer = okio.Buffer()
                try {
                    unsignedRequest.body!!.writeTo(requestBuffer)
                } catch (e: IOException) {
                    e.printStackTrace()
                }
                var charset = Charset.forName("UTF-8")
                val contentType = unsignedRequest.body!!.contentType()
                if (contentType != null) {
                    charset = contentType.charset(Charset.forName("UTF-8"))
                }
                val requestBodyString = requestBuffer.readString(charset)
                Log.i(TAG, "request----body==$requestBodyString")
                val encodeToString = AppUtils.md5(requestBodyString)
                // The body hash is uppercased before it joins the signed text.
                stringBuffer.append(encodeToString.uppercase(Locale.getDefault()))
                stringBuffer.append("\n")
            }
            // This line carries only the Content-Type value, while the X-Up lines carry
            // name:value. For a GET with no saved id, the text is GET, application/json;
            // charset=utf-8, X-Up-Key:0, X-Up-Timestamp:<millis>, X-Up-UA:<package>/<version> and
            // the URL, one per line.
            stringBuffer.append(unsignedRequest.headers["Content-Type"].toString() + "\n")
            stringBuffer.append("X-Up-Key:" + unsignedRequest.headers["X-Up-Key"] + "\n")
            stringBuffer.append("X-Up-Timestamp:" + unsignedRequest.headers["X-Up-Timestamp"] + "\n")
            stringBuffer.append("X-Up-UA:" + unsignedRequest.headers["X-Up-UA"] + "\n")
            stringBuffer.append(unsignedRequest.url.toString())
            val signedText = stringBuffer.toString()
            Log.i(TAG, "hash = $signedText")
            val mD5 = AppUtils.md5(signedText)
            Log.i(TAG, "mD5 = $mD5")
            // Added to the same builder, so the final request keeps every signed header plus the
            // signature.
            newBuilder.header("X-Up-Signature", mD5)
            val newRequest = newBuilder.build()
            Log.i(TAG, "request----URL:==" + newRequest.url.toString())
            Log.i(TAG, "request----method==" + newRequest.method)
            Log.i(TAG, "request----headers==" + newRequest.headers["Content-Type"])
            chain.proceed(newRequest)
        }
        // Added before LoggingInterceptor, so the logger sees the signed request.
        clientBuilder.addInterceptor(interceptor)

        //添加数据请求拦截器
        clientBuilder.addInterceptor(LoggingInterceptor())
        //设置超时和重连
        clientBuilder.connectTimeout(30, TimeUnit.SECONDS)
        clientBuilder.readTimeout(30, TimeUnit.SECONDS)
        clientBuilder.writeTimeout(30, TimeUnit.SECONDS)
        clientBuilder.retryOnConnectionFailure(true)

        // 创建Retrofit
        retrofit =
            Retrofit.Builder().client(clientBuilder.build())
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .baseUrl(AppConfig.apiBaseUrl)
                .build()
        apiService = retrofit.create(ApiService::class.java)
    }


    object InstanceHolder {
        /**
         * A Kotlin object is initialised on first access, so the client is built the first time
         * getApiService runs.
         */
        val instance = RetrofitClient()
    }

    companion object {
        fun getApiService(): ApiService {
            return InstanceHolder.instance.apiService
        }
    }
}
