/*
 * Handles the public-IP request. A 200 response with a body replaces AppConfig.outNetIp with the
 * raw body text. Failures and other codes only log, keeping the previous value.
 */
package app.calendar

import android.util.Log
import java.io.IOException
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response

class OutNetIpCallback : Callback {
    override fun onFailure(call: Call, e: IOException) {
        Log.i("Robin", "OutNetIP--okhttp失败" + e.message)
    }

    override fun onResponse(call: Call, response: Response) {
        val string = response.body?.string()
        Log.i("Robin", "OutNetIP--okhttp成功 responseString:$string")
        if (response.code == 200 && string != null) {
            AppConfig.outNetIp = string
        }
    }
}
