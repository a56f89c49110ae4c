package app.net

import app.calendar.AppConfig
import app.calendar.PrefsManager
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stub.server.ApiServer
import java.security.MessageDigest

@RunWith(RobolectricTestRunner::class)
class RetrofitClientTest {
    @Before
    fun setUp() {
        ApiServer.startForTests()
        // Clears what earlier tests recorded on the shared server.
        ApiServer.reset()
    }

    private fun md5(text: String) =
        MessageDigest.getInstance("MD5").digest(text.toByteArray()).joinToString("") { "%02x".format(it) }

    /** Through the app's own client: the request as it left, and the server's answer. */
    private fun post(body: String): Pair<Request, String> {
        var sent: Request? = null
        // A network interceptor sees the request after the client's own interceptors have added
        // the signing headers.
        val client = RetrofitClient.InstanceHolder.instance.clientBuilder.build().newBuilder()
            .addNetworkInterceptor { sent = it.request(); it.proceed(it.request()) }.build()
        val request = Request.Builder().url(AppConfig.apiBaseUrl + "/dj-tools-api/app/set/up")
            .post(body.toRequestBody("application/json; charset=utf-8".toMediaType())).build()
        // sent!! holds because execute runs the interceptor before it returns.
        return client.newCall(request).execute().use { sent!! to it.body!!.string() }
    }

    @Test
    fun postIsSignedOverItsBodyAndTheServerAcceptsIt() {
        val body = """{"appId":"10001","djId":"DJ9"}"""
        val (req, answer) = post(body)
        val h = req.headers
        assertEquals("com.ywdazhi.android/1.0.0", h["X-Up-UA"])
        assertEquals("YOUR_APP_ID", h["X-Up-Key"])
        // Signed text: method, upper-case MD5 of the body, content type, the three X-Up headers as
        // "Name:value" in name order, then the URL, joined by newlines.
        val text = "POST\n" + md5(body).uppercase() + "\napplication/json; charset=utf-8\nX-Up-Key:" + h["X-Up-Key"] +
            "\nX-Up-Timestamp:" + h["X-Up-Timestamp"] + "\nX-Up-UA:" + h["X-Up-UA"] + "\n" + req.url
        assertEquals(md5(text), h["X-Up-Signature"])
        assertTrue(answer, answer.startsWith("{\"code\":200"))
    }

    @Test
    fun keyIsZeroWhenTheStoredAppRecordHasNoAppId() {
        // A stored app record without appId must make the key header "0".
        PrefsManager.getInstance().putString("start_response_data", "{\"id\":1}")
        val (req, answer) = post("{\"appId\":\"10001\"}")
        assertEquals("0", req.headers["X-Up-Key"])
        assertTrue(answer, answer.startsWith("{\"code\":200"))
    }
}
